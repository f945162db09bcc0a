/*
 * Answers data-scheme identifiers from their own arguments. When an encoding argument is present
 * the data argument is Base64-decoded; otherwise it is passed through Utils.decode. The response
 * carries the mimetype argument, which defaults to text/plain, and every exists request answers
 * true.
 */
package org.dorvitor.layer1.endpoint;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.layer0.representation.ByteArrayRepresentation;
import org.dorvitor.layer0.representation.IReadableBinaryStreamRepresentation;
import org.dorvitor.layer0.util.Utils;
import org.dorvitor.layer1.util.Base64;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

public class DataSchemeAccessor extends StandardAccessorImpl {

	public DataSchemeAccessor() {
		declareThreadSafe();
		declareSourceRepresentation(IReadableBinaryStreamRepresentation.class);
	}

	public void onExists(INKFRequestContext aContext) throws Exception {
		aContext.createResponseFrom(Boolean.TRUE);
	}

	public void onSource(INKFRequestContext aContext) throws Exception {
		INKFRequestReadOnly reqIn = aContext.getThisRequest();
		
		String mimetype = reqIn.getArgumentValue("mimetype");
		if (mimetype == null)
			mimetype = "text/plain";
		// In the Base64 branch, a text/plain type (including the default) or a request for a
		// String yields a String decoded with the charset; any other type yields a byte-array
		// representation.
		boolean asString = mimetype.equals("text/plain") || reqIn.getRepresentationClass() == String.class;
		
		String encoding = reqIn.getArgumentValue("encoding");
		String charset = reqIn.getArgumentValue("charset");
		if (charset == null)
			charset = "UTF-8";
		String data = reqIn.getArgumentValue("data");
		// Any value of the encoding argument selects Base64; the value itself is never checked.
		if (encoding != null) {
			byte[] b = Base64.decode(data);
			Object result;
			if (asString) {
				result = new String(b, charset);
			} else {
				result = new ByteArrayRepresentation(b, charset);
			}
			INKFResponse resp = aContext.createResponseFrom(result);
			resp.setMimeType(mimetype);
		} else {
			INKFResponse resp = aContext.createResponseFrom(Utils.decode(data));
			resp.setMimeType(mimetype);
		}
	}

}
