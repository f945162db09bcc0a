/*
 * Wraps a file as a readable binary stream: each read opens the file afresh, write copies its
 * bytes whole into the given stream, and the length comes from the file's size.
 */
package org.dorvitor.layer1.representation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.dorvitor.layer0.representation.IReadableBinaryStreamRepresentation;

/**
 * A readable binary stream over a file. Its encoding is not known.
 */
public class FileRepresentation implements IReadableBinaryStreamRepresentation
	{
	private final File mFile;

	public FileRepresentation(File aFile)
		{
		mFile = aFile;
		}

	public InputStream getInputStream() throws IOException
		{
		// Each call opens a new stream, which the caller has to close.
		return new FileInputStream(mFile);
		}

	public int getContentLength()
		{
		return (int)mFile.length();
		}

	public void write(OutputStream aStream) throws IOException
		{
		Files.copy(mFile.toPath(), aStream);
		}

	public String getEncoding()
		{
		return null;
		}
	}
