/*
 * Builds one space holding this part's scheme accessors, active endpoints and transreptors, on a
 * new kernel each time, and issues requests into a space from outside it. issue sets the verb, the
 * expected class and the primary on a new request. source is issue with SOURCE and no primary,
 * returning just the representation.
 */
package org.dorvitor.layer1.endpoint;

import static org.dorvitor.layer0.nkf.INKFRequestReadOnly.*;
import org.dorvitor.container.Kernel;
import org.dorvitor.container.Space;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;

/**
 * The example's space of this part's endpoints, and requests issued into a space from outside.
 */
class TestSpaces {
	static Space example() throws Exception {
		// A new kernel per call keeps tests from sharing spaces or endpoint state.
		Space space = new Kernel().addSpace("urn:org:dorvitor:layer1", "1.0.0");
		// The named groups split a data: identifier into mimetype, charset, encoding and data.
		space.add("DataSchemeAccessor", "data:(?<mimetype>[^;,]+)?(;charset=(?<charset>[^;,]+))?(;(?<encoding>base64))?,(?<data>.*)", new DataSchemeAccessor());
		space.add("FileSchemeAccessor", "(?<file>file:.*)", new FileSchemeAccessor());
		space.add("JarSchemeAccessor", "(?<jar>jar:.*)", new JarSchemeAccessor());
		space.add("FLSAccessor", "active:fls", new FLSAccessor());
		space.add("GoldenThreadAccessor", "active:attachGoldenThread|cutGoldenThread", new GoldenThreadAccessor());
		space.add("HDSXpathAccessor", "active:hdsXpath", new HDSXpathAccessor());
		space.add("HDSIndexAccessor", "active:hdsIndex", new HDSIndexAccessor());
		space.add("JavaRuntimeAccessor", "active:java", new JavaRuntimeAccessor());
		space.add("BinaryStreamToString", null, new BinaryStreamToString());
		space.add("BinaryStreamToReadable", null, new BinaryStreamToReadable());
		space.add("HDSInversionToHDSNode", null, new HDSInversionToHDSNode());
		space.add("HDSToDOM", null, new HDSToDOM());
		return space;
	}

	static INKFResponseReadOnly issue(Space aSpace, int aVerb, String aIdentifier, Class<?> aClass, Object aPrimary) throws Exception {
		INKFRequestContext context = aSpace.createRequestContext();
		INKFRequest request = context.createRequest(aIdentifier);
		request.setVerb(aVerb);
		request.setRepresentationClass(aClass);
		// The primary is the payload for SINK; the other verbs pass null.
		request.setPrimary(aPrimary);
		return context.issueRequestForResponse(request);
	}

	static Object source(Space aSpace, String aIdentifier, Class<?> aClass) throws Exception {
		return issue(aSpace, VERB_SOURCE, aIdentifier, aClass, null).getRepresentation();
	}
}
