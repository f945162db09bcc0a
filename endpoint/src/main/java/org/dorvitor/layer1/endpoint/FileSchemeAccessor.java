/*
 * Serves file: URIs by mapping the file argument to a java.io.File and answering each verb
 * directly against the file system. Delete, new and sink report their outcome with expiry 0, while
 * source and a positive exists attach a FileExpiry on the file whose poll period comes from the
 * kernel configuration key dorvitor.poll.
 */
package org.dorvitor.layer1.endpoint;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.URLConnection;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.layer0.representation.IBinaryStreamRepresentation;
import org.dorvitor.layer0.urii.FileExpiry;
import org.dorvitor.layer1.representation.FileRepresentation;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

/**
 * Resolves the "file:/" URI scheme. Supports SOURCE, SINK, EXISTS, NEW and DELETE.
 */
public class FileSchemeAccessor extends StandardAccessorImpl
	{

		
	/**
	 * Poll period in milliseconds used when dorvitor.poll is not configured.
	 */
	private static final long DEFAULT_CACHE_VALID_TIME_MS = 1000;

	public FileSchemeAccessor()
		{
		declareThreadSafe();
		}
		
	public void onDelete(INKFRequestContext aContext) throws Exception
		{
		INKFRequestReadOnly req=aContext.getThisRequest();
		String op = req.getArgumentValue("file");
		File f = getFile(op);
		// File.delete returns false rather than throwing when the file is absent or cannot be
		// removed, so the response is a plain boolean.
		boolean result = f.delete();
		INKFResponse resp = aContext.createResponseFrom(result);
		resp.setExpiry(0);
		}


	public void onExists(INKFRequestContext helper) throws Exception
		{
		INKFRequestReadOnly req=helper.getThisRequest();
		String op = req.getArgumentValue("file");
		File f = getFile(op);
		boolean result = f.exists();
		
		INKFResponse resp = helper.createResponseFrom(result);
		
		// Only an existing file gets a FileExpiry; a negative answer is given expiry 0 instead.
		if(result)
			{
			long pollPeriod = getKernel().getConfiguration().getLong("dorvitor.poll", DEFAULT_CACHE_VALID_TIME_MS);
			resp.setExpiry(6, new FileExpiry(f,pollPeriod));
			}
		else
			{
			resp.setExpiry(0);
			}
		}

	public void onNew(INKFRequestContext helper) throws Exception
		{
		INKFRequestReadOnly req=helper.getThisRequest();
		String pathAndFilename = req.getArgumentValue("file");
		File f = getFile(pathAndFilename);
		boolean result;
		// A trailing slash requests a directory, created with all missing parents; otherwise the
		// parents are created first and createNewFile returns false if the file already exists.
		if(pathAndFilename.endsWith("/"))
			{
			result =f.mkdirs();
			}
		else
			{
			File parent = new File(f.getParent());
			parent.mkdirs();
			result = f.createNewFile();
			}
		
		INKFResponse resp = helper.createResponseFrom(result);
		resp.setExpiry(0);
		}

	public void onSink(INKFRequestContext helper) throws Exception
		{		
		IBinaryStreamRepresentation ibs=(IBinaryStreamRepresentation)helper.sourcePrimary(IBinaryStreamRepresentation.class);
		INKFRequestReadOnly req=helper.getThisRequest();
		File f = getFile(req.getArgumentValue("file"));
		if (f.isDirectory())
			{
			throw new FileNotFoundException("Cannot SINK to a directory");
			}
		if (!f.exists())
			{
			File parent = new File(f.getParent());
			parent.mkdirs();
			f.createNewFile();
			}
	
		// FileOutputStream replaces any existing content; the finally block closes the stream even
		// when the write throws.
		FileOutputStream fos = new FileOutputStream(f);
		try
			{
			ibs.write(fos);
			}
		finally
			{
			fos.close();
			}					
		INKFResponse resp = helper.createResponseFrom(null);
		resp.setExpiry(0);
		}
	
	public void onSource(INKFRequestContext helper) throws Exception
		{
		INKFRequestReadOnly req=helper.getThisRequest();
		String furi = req.getArgumentValue("file");
		INKFResponse resp = null;
		File f = null;
		Object rep = null;
		URI uri = URI.create(furi);
		f = new File(uri);
		// A missing file is returned as a FileNotFoundException representation rather than thrown,
		// and still receives a mime type and a FileExpiry.
		if(!f.exists())
			{
			rep = new FileNotFoundException("File " + furi + " not found");
			}
		else
			{
			rep = new FileRepresentation(f);
			}
		resp = helper.createResponseFrom(rep);
		// determine mime type
		URLConnection c = uri.toURL().openConnection();
		String mime = c.getContentType();
		// finding the type opened the file, so close it again
		if(f.exists())
			c.getInputStream().close();
		resp.setMimeType(mime);
		long pollPeriod = getKernel().getConfiguration().getLong("dorvitor.poll", DEFAULT_CACHE_VALID_TIME_MS);
		if(f != null)
			resp.setExpiry(6, new FileExpiry(f, pollPeriod));
		
		}

	private File getFile(String aURI)
		{
		// URI.create and the File(URI) constructor throw IllegalArgumentException for a malformed,
		// relative or non-file URI.
		return new File(URI.create(aURI));
		}
	}
