/*
 * Runs one request from the command line against a space that holds the same endpoints as the test
 * space, plus active:spaceAggregateHDS. The result goes to standard output as raw bytes when the
 * space can make it a binary stream, and as its string form otherwise.
 */
import org.dorvitor.container.Kernel;
import org.dorvitor.container.Space;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.ByteArrayRepresentation;
import org.dorvitor.layer0.representation.IBinaryStreamRepresentation;
import org.dorvitor.layer1.endpoint.*;

/**
 * Starts a kernel with the endpoints that need no parameters in one space, issues the identifier
 * given last with the verb given before it (SOURCE by default) and prints the result.
 */
public class Example {
	public static void main(String[] aArgs) throws Exception {
		Kernel kernel = new Kernel();
		Space space = kernel.addSpace("urn:org:dorvitor:layer1", "1.0.0");
		space.add("DataSchemeAccessor", "data:(?<mimetype>[^;,]+)?(;charset=(?<charset>[^;,]+))?(;(?<encoding>base64))?,(?<data>.*)", new DataSchemeAccessor());
		space.add("FileSchemeAccessor", "(?<file>file:.*)", new FileSchemeAccessor());
		space.add("JarSchemeAccessor", "(?<jar>jar:.*)", new JarSchemeAccessor());
		space.add("FLSAccessor", "active:fls", new FLSAccessor());
		space.add("GoldenThreadAccessor", "active:attachGoldenThread|cutGoldenThread", new GoldenThreadAccessor());
		space.add("HDSXpathAccessor", "active:hdsXpath", new HDSXpathAccessor());
		space.add("HDSIndexAccessor", "active:hdsIndex", new HDSIndexAccessor());
		space.add("JavaRuntimeAccessor", "active:java", new JavaRuntimeAccessor());
		space.add("SpaceHDSAggregator", "active:spaceAggregateHDS", new SpaceHDSAggregator());
		space.add("BinaryStreamToString", null, new BinaryStreamToString());
		space.add("BinaryStreamToReadable", null, new BinaryStreamToReadable());
		space.add("HDSInversionToHDSNode", null, new HDSInversionToHDSNode());
		space.add("HDSToDOM", null, new HDSToDOM());

		INKFRequestContext context = space.createRequestContext();
		// At least one argument is needed, and the last one is always the identifier.
		INKFRequest request = context.createRequest(aArgs[aArgs.length - 1]);
		if (aArgs.length > 1)
			request.setVerb(INKFRequestReadOnly.class.getField("VERB_" + aArgs[0]).getInt(null));
		if (request.getVerb() == INKFRequestReadOnly.VERB_SINK)
			request.setPrimary(new ByteArrayRepresentation(System.in.readAllBytes()));
		Object result = context.issueRequest(request);
		if (result != null) {
			try {
				((IBinaryStreamRepresentation)context.transrept(result, IBinaryStreamRepresentation.class)).write(System.out);
				System.out.println();
				return;
			} catch (NKFException e) {
				// not a stream: printed as text below
			}
		}
		// A null result also reaches this line and prints null.
		System.out.println(String.valueOf(result));
	}
}
