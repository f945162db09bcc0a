// Stand-in for the host kernel: helpers for identifiers, streams and requests.
package org.dorvitor.layer0.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.HDSFactory;
import org.dorvitor.urii.ISpace;
import org.w3c.dom.Document;

public class Utils {
	/** Percent-decoding in UTF-8 that leaves '+' alone. */
	public static String decode(String aText) {
		return URLDecoder.decode(aText.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	/** Copies the input to the output and closes the input. */
	public static void pipe(InputStream aIn, OutputStream aOut) throws IOException {
		try (InputStream in = aIn) {
			in.transferTo(aOut);
		}
	}

	/** Issues a clone of this request with the space on top of its scope and answers with its response. */
	public static void delegateRequestInto(ISpace aSpace, INKFRequestContext aContext) throws NKFException {
		INKFRequest request = aContext.getThisRequest().getIssuableClone();
		request.injectRequestScope(aSpace);
		aContext.createResponseFrom(aContext.issueRequestForResponse(request));
	}

	/** {Document, response}: an HDS copied into DOM, text or a stream parsed, with no transreptor. */
	public static Object[] sourceResponseAsDOMAvoidingTransrept(INKFRequestContext aContext, String aIdentifier) throws Exception {
		INKFResponseReadOnly response = aContext.issueRequestForResponse(aContext.createRequest(aIdentifier));
		Object representation = response.getRepresentation();
		Document document = representation instanceof IHDSNode ? HDSFactory.toDOM((IHDSNode)representation, false) : XMLUtils.parse(representation);
		return new Object[] { document, response };
	}
}
