/*
 * Tests two endpoints. The exception-handler overlay passes a delegate space's answers through and
 * turns failures into requests to a configured handler. active:java commissions an accessor from a
 * class name and answers with it.
 */
package org.dorvitor.layer1.endpoint;

import static org.dorvitor.layer0.nkf.INKFRequestReadOnly.*;
import static org.dorvitor.layer1.endpoint.TestSpaces.issue;
import static org.dorvitor.layer1.endpoint.TestSpaces.source;
import static org.junit.jupiter.api.Assertions.*;

import org.dorvitor.container.Kernel;
import org.dorvitor.container.Space;
import org.dorvitor.layer0.meta.IEndpointMeta;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.junit.jupiter.api.Test;

class OverlayAndJavaTest {
	/** A space overlaid on a delegate that holds the scheme accessors, a handler and the handler config. */
	private static Space overlay(String aHandlers) throws Exception {
		Kernel kernel = new Kernel();
		Space delegate = kernel.addSpace("urn:test:delegate", "1.0.0");
		delegate.add("DataSchemeAccessor", "data:(?<mimetype>[^;,]+)?(;(?<encoding>base64))?,(?<data>.*)", new DataSchemeAccessor());
		delegate.add("JarSchemeAccessor", "(?<jar>jar:.*)", new JarSchemeAccessor());
		// The handler answers with the failed request's identifier, the id of the handler entry
		// that matched and the exception, so tests can see which entry was used.
		delegate.add("Handler", null, new StandardAccessorImpl() {
			public void onSource(INKFRequestContext aContext) throws Exception {
				INKFRequestReadOnly failed = (INKFRequestReadOnly)aContext.source("arg:failedRequest", Object.class);
				IHDSNode handler = (IHDSNode)aContext.source("arg:handler", IHDSNode.class);
				aContext.createResponseFrom("handled " + failed.getIdentifier() + " by " + handler.getFirstValue("id") + ": " + aContext.source("arg:exception", Object.class));
			}
		});
		delegate.addResource("res:/etc/ExceptionHandlerConfig.xml", "<config>" + aHandlers + "</config>");
		Space space = kernel.addSpace("urn:test:overlay", "1.0.0");
		space.add("ExceptionHandlerOverlay", null, new ExceptionHandlerOverlay(), "space", delegate);
		return space;
	}

	@Test
	void overlayPassesResponsesAndHandsFailuresToTheMatchingHandler() throws Exception {
		Space space = overlay("<exceptionHandler><id>java.lang.Exception</id><target>Handler</target></exceptionHandler>");
		INKFResponseReadOnly response = issue(space, VERB_SOURCE, "data:text/html,hi", Object.class, null);
		assertEquals("hi", response.getRepresentation());
		assertEquals("text/html", response.getMimeType());
		// jar:x fails with a plain java.lang.Exception, which matches the handler entry's id.
		assertTrue(((String)source(space, "jar:x", Object.class)).startsWith("handled jar:x by java.lang.Exception: org.dorvitor.layer0.nkf.NKFException: java.lang.Exception"));
		// The bad base64 fails with IllegalArgumentException, which is not the entry's id, so the
		// failure passes through unchanged: a superclass id does not match it.
		assertEquals("java.lang.IllegalArgumentException", assertThrows(NKFException.class, () -> source(space, "data:;base64,!", Object.class)).getDeepestId());
	}

	@Test
	void overlayTakesTheFirstOfSpecificAndDefaultHandlers() throws Exception {
		// default comes first, so it takes both failures, and the later java.lang.Exception entry,
		// whose target None is never used, is not reached.
		Space space = overlay("<exceptionHandler><id>default</id><target>Handler</target></exceptionHandler><exceptionHandler><id>java.lang.Exception</id><target>None</target></exceptionHandler>");
		assertTrue(((String)source(space, "jar:x", Object.class)).startsWith("handled jar:x by default"));
		assertTrue(((String)source(space, "data:;base64,!", Object.class)).startsWith("handled data:;base64,! by default"));
	}

	public static class Counting extends StandardAccessorImpl {
		/**
		 * The count is static, so it lives for the whole JVM and is shared by every instance.
		 */
		private static int sMade;

		public Counting() {
			sMade++;
		}

		public void onSource(INKFRequestContext aContext) {
			// Answers with how many instances have been made so far and the x argument, for
			// example "1 1" when the first instance serves x@1.
			aContext.createResponseFrom(sMade + " " + aContext.getThisRequest().getArgumentValue("x"));
		}
	}

	@Test
	void javaCommissionsTheClassOnceAndAnswersWithIt() throws Exception {
		Space space = TestSpaces.example();
		// The data argument is handed to the commissioned DataSchemeAccessor, which answers with
		// it.
		assertEquals("hello", source(space, "active:java+class@org.dorvitor.layer1.endpoint.DataSchemeAccessor+data@hello", Object.class));
		String counting = "active:java+class@" + Counting.class.getName() + "+x@";
		// The count is read from the first answer rather than assumed, since earlier runs in the
		// same JVM may already have made instances.
		int made = Integer.parseInt(((String)source(space, counting + "1", Object.class)).split(" ")[0]);
		// The count is unchanged, so the second request reused the instance.
		assertEquals(made + " 2", source(space, counting + "2", Object.class));
		space.addResource("res:/new", "changes the space");
		// Changing the space makes the next request commission a new instance, so the count rises
		// by one.
		assertEquals((made + 1) + " 3", source(space, counting + "3", Object.class));
		assertEquals("active:java", ((IEndpointMeta)issue(space, VERB_META, counting, Object.class, null).getRepresentation()).getGrammar());
		assertEquals("EX_JAVA_NOT_ACCESSOR", assertThrows(NKFException.class, () -> source(space, "active:java+class@java.lang.Object", Object.class)).getDeepestId());
	}
}
