/*
 * Reads one entry of a local jar file fully into memory and returns it as a byte array
 * representation with the connection's content type. The response's expiry is a FileExpiry on the
 * jar file itself, with the dorvitor.poll period defaulting to 1000 ms.
 */
package org.dorvitor.layer1.endpoint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.layer0.representation.ByteArrayRepresentation;
import org.dorvitor.layer0.urii.FileExpiry;
import org.dorvitor.layer0.util.Utils;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

/**
 * Adapter supporting "jar:" URI scheme
 */
public class JarSchemeAccessor extends StandardAccessorImpl
	{
	private static final int DEFAULT_INITIAL_BUFFER_SIZE_BYTES = 1024;

	public JarSchemeAccessor()
		{
		declareThreadSafe();
		}
	
	@Override
	public void onSource(INKFRequestContext context) throws Exception
		{
		String jar = context.getThisRequest().getArgumentValue("jar");
		
		// only the form jar:file:blah.jar!/path/path is supported
		int start = jar.indexOf("file:");
		if (start < 0)
			{
			throw new Exception("jar: scheme only supports local files like jar:file:/myfile.jar!/hello.txt" );
			}
		
		// For jar:file:/x/app.jar!/hello.txt, start is 4 and stop is the index of !/, so the
		// substring later yields file:/x/app.jar for the FileExpiry.
		int stop = jar.indexOf("!/");
		URL url = new URL(jar);
		JarURLConnection jarConnection = (JarURLConnection) url.openConnection();
		
		// The initial 1024-byte buffer grows as the entry is piped in.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(DEFAULT_INITIAL_BUFFER_SIZE_BYTES);
		Utils.pipe(jarConnection.getInputStream(), baos);
		INKFResponse resp = context.createResponseFrom(new ByteArrayRepresentation(baos.toByteArray()));
		String mime = jarConnection.getContentType();
		resp.setMimeType(mime);
		long pollPeriod = getKernel().getConfiguration().getLong("dorvitor.poll", 1000L);
		File f = new File(URI.create(jar.substring(start, stop)));
		resp.setExpiry(6, new FileExpiry(f,pollPeriod));
		
		}
	}
