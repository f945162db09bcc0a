/*
 * Turns a binary stream representation into a String, decoding with the stream's own encoding or
 * UTF-8 when it has none. A readable stream with a known positive length is read straight through
 * a reader. Any other stream is written to memory and decoded whole. The incoming MIME type is
 * kept, except that content/unknown becomes text/plain.
 */
package org.dorvitor.layer1.endpoint;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.representation.IBinaryStreamRepresentation;
import org.dorvitor.layer0.representation.IReadableBinaryStreamRepresentation;
import org.dorvitor.module.standard.endpoint.StandardTransreptorImpl;

public class BinaryStreamToString extends StandardTransreptorImpl {

	/*
	 * Initial buffer size used when the representation's content length is not known
	 */
	private static final int DEFAULT_CONVERSION_BUFFER_SIZE_BYTES = 1024;
	
	public BinaryStreamToString() {
		declareThreadSafe();
		declareFromRepresentation(IBinaryStreamRepresentation.class);
		declareToRepresentation(String.class);
	}
	

	@Override
	public void onTransrept(INKFRequestContext context) throws Exception {
		INKFResponseReadOnly responseIn = context.sourcePrimaryForResponse(IBinaryStreamRepresentation.class);
		IBinaryStreamRepresentation from = (IBinaryStreamRepresentation)responseIn.getRepresentation();
		String result = null;
		String encoding = from.getEncoding();
		if (encoding == null) {
			encoding = "UTF-8";
		}
		if (from instanceof IReadableBinaryStreamRepresentation) {
			IReadableBinaryStreamRepresentation rbs = (IReadableBinaryStreamRepresentation)from;
			int length = rbs.getContentLength();
			// A length of zero or less counts as unknown, so result stays null and the
			// write-to-memory path below runs instead.
			if (length > 0) {
				InputStream is = rbs.getInputStream();
				try {
					InputStreamReader reader = new InputStreamReader(is, encoding);
					// The buffer is sized from the content length, which counts bytes, so a
					// multi-byte encoding fills fewer chars than that; charsRead, not length,
					// bounds the String. For example, 6 bytes of UTF-8 holding three two-byte
					// characters fill only 3 of the 6 slots.
					char[] buffer = new char[length];
					// A read may return fewer chars than are left, so read until the buffer is full
					// or the stream ends.
					int charsRead = 0;
					int n;
					while (charsRead < length && (n = reader.read(buffer, charsRead, length - charsRead)) != -1) {
						charsRead += n;
					}
					result = new String(buffer, 0, charsRead);
				} finally {
					is.close();
				}
			}
		}
		if (result == null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(DEFAULT_CONVERSION_BUFFER_SIZE_BYTES);
			from.write(baos);
			result = baos.toString(encoding);
		}
		INKFResponse responseOut = context.createResponseFrom(result);
		String mime = responseIn.getMimeType();
		if (mime.equals("content/unknown")) {
			mime = "text/plain";
		}
		responseOut.setMimeType(mime);
	}
}
