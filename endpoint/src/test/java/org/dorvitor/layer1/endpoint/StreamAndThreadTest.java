/*
 * Tests the transreptors that turn binary streams into a String or a readable stream. It also
 * tests golden threads, whose cut expires each response that attached them directly or through a
 * request it made.
 */
package org.dorvitor.layer1.endpoint;

import static org.dorvitor.layer0.nkf.INKFRequestReadOnly.*;
import static org.dorvitor.layer1.endpoint.TestSpaces.issue;
import static org.dorvitor.layer1.endpoint.TestSpaces.source;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.dorvitor.container.Space;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.representation.ByteArrayRepresentation;
import org.dorvitor.layer0.representation.IBinaryStreamRepresentation;
import org.dorvitor.layer0.representation.IReadableBinaryStreamRepresentation;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamAndThreadTest {
	/** A stream that can only write itself, with no encoding. */
	private static final IBinaryStreamRepresentation WRITE_ONLY = new IBinaryStreamRepresentation() {
		public void write(OutputStream aStream) throws java.io.IOException {
			aStream.write("wrïte ".repeat(500).getBytes(StandardCharsets.UTF_8));
		}

		public String getEncoding() {
			return null;
		}
	};

	@Test
	void binaryStreamToStringDecodesAndKeepsTheMimeType(@TempDir Path aDir) throws Exception {
		Space space = TestSpaces.example();
		// é is one byte in ISO-8859-1 and that encoding is declared, so decoding has to follow it
		// rather than UTF-8.
		space.addResource("res:/latin", new ByteArrayRepresentation("héllo".getBytes(StandardCharsets.ISO_8859_1), "ISO-8859-1"));
		space.addResource("res:/writer", WRITE_ONLY);
		INKFResponseReadOnly response = issue(space, VERB_SOURCE, "res:/latin", String.class, null);
		assertEquals("héllo", response.getRepresentation());
		assertEquals("text/plain", response.getMimeType());
		// With no encoding declared, the bytes come back as UTF-8 text.
		assertEquals("wrïte ".repeat(500), source(space, "res:/writer", String.class));
		byte[] text = "x".repeat(5000).getBytes(StandardCharsets.UTF_8);
		space.addResource("res:/inParts", new ByteArrayRepresentation(text) {
			public InputStream getInputStream() {
				// A SequenceInputStream read stops at the end of the first part, 1000 bytes, so a
				// length of 5000 holds only if reading goes on until the stream ends.
				return new SequenceInputStream(new ByteArrayInputStream(text, 0, 1000), new ByteArrayInputStream(text, 1000, 4000));
			}
		});
		assertEquals(5000, ((String)source(space, "res:/inParts", String.class)).length(), "a stream read in two parts");
		Path xml = Files.writeString(aDir.resolve("a.xml"), "<a/>");
		response = issue(space, VERB_SOURCE, xml.toUri().toString(), String.class, null);
		assertEquals("<a/>", response.getRepresentation());
		assertEquals("application/xml", response.getMimeType());
	}

	@Test
	void binaryStreamToReadableBuffersAllBytes() throws Exception {
		Space space = TestSpaces.example();
		space.addResource("res:/writer", WRITE_ONLY);
		// WRITE_ONLY has no input stream of its own, so the readable form must have taken all its
		// bytes from write.
		IReadableBinaryStreamRepresentation readable = (IReadableBinaryStreamRepresentation)source(space, "res:/writer", IReadableBinaryStreamRepresentation.class);
		assertEquals("wrïte ".repeat(500), new String(readable.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	@Test
	void cuttingAGoldenThreadExpiresWhatAttachedIt() throws Exception {
		Space space = TestSpaces.example();
		space.add("Sourcer", "active:sourcer", new StandardAccessorImpl() {
			public void onSource(INKFRequestContext aContext) throws Exception {
				// Sourcer attaches thread a only through the request it makes, so its answer
				// depends on a.
				aContext.createResponseFrom(aContext.source("active:attachGoldenThread+id@a", Object.class));
			}
		});
		INKFResponseReadOnly a = issue(space, VERB_SOURCE, "active:attachGoldenThread+id@a", Object.class, null);
		INKFResponseReadOnly bc = issue(space, VERB_SOURCE, "active:attachGoldenThread+id@b+id@c", Object.class, null);
		INKFResponseReadOnly sourcer = issue(space, VERB_SOURCE, "active:sourcer", Object.class, null);
		// Cutting an id that was never attached expires nothing.
		source(space, "active:cutGoldenThread+id@never", Object.class);
		assertFalse(a.isExpired() || bc.isExpired() || sourcer.isExpired());
		source(space, "active:cutGoldenThread+id@c", Object.class);
		// bc attached both b and c, and cutting c alone is enough to expire it.
		assertTrue(bc.isExpired());
		assertFalse(a.isExpired() || sourcer.isExpired());
		source(space, "active:cutGoldenThread+id@a", Object.class);
		// Cutting a expires both the direct attach and sourcer, which depended on it.
		assertTrue(a.isExpired() && sourcer.isExpired());
		// The cut removed thread a, so attaching it again makes a new thread that is not expired.
		assertFalse(issue(space, VERB_SOURCE, "active:attachGoldenThread+id@a", Object.class, null).isExpired());
	}
}
