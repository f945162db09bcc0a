/*
 * Tests the data:, file: and jar: scheme accessors of the example space: decoding data:
 * identifiers, each verb on a file, and reading one entry of a jar.
 */
package org.dorvitor.layer1.endpoint;

import static org.dorvitor.layer0.nkf.INKFRequestReadOnly.*;
import static org.dorvitor.layer1.endpoint.TestSpaces.issue;
import static org.dorvitor.layer1.endpoint.TestSpaces.source;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.dorvitor.container.Space;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.representation.ByteArrayRepresentation;
import org.junit.jupiter.api.Test;

import com.sun.management.UnixOperatingSystemMXBean;
import org.junit.jupiter.api.io.TempDir;

class SchemeAccessorTest {
	@TempDir
	Path mDir;

	@Test
	void dataGivesDecodedTextOrBase64Bytes() throws Exception {
		Space space = TestSpaces.example();
		// Without base64, the data is percent-decoded into a string.
		assertEquals("hello world", source(space, "data:,hello%20world", Object.class));
		ByteArrayRepresentation bytes = (ByteArrayRepresentation)source(space, "data:application/octet-stream;base64,aGk=", Object.class);
		assertArrayEquals("hi".getBytes(), bytes.getInputStream().readAllBytes());
		// The same bytes, asked for as a String, are converted by the space.
		assertEquals("hi", source(space, "data:application/octet-stream;base64,aGk=", String.class));
	}

	@Test
	void fileSourcesSinksAndManagesFiles() throws Exception {
		Space space = TestSpaces.example();
		String uri = mDir.toUri() + "sub/a.txt";
		// The sub folder does not exist yet; the sink makes it.
		assertEquals(null, issue(space, VERB_SINK, uri, Object.class, "written").getRepresentation());
		INKFResponseReadOnly response = issue(space, VERB_SOURCE, uri, String.class, null);
		assertEquals("written", response.getRepresentation());
		assertEquals("text/plain", response.getMimeType());
		UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean)ManagementFactory.getOperatingSystemMXBean();
		// UnixOperatingSystemMXBean exists only on Unix-like JVMs, so on other systems this cast
		// throws.
		long open = os.getOpenFileDescriptorCount();
		for (int i = 0; i < 100; i++)
			source(space, uri, Object.class);
		// A hundred reads that each left the file open would raise the count by 100; the margin of
		// 50 allows for descriptors the JVM opens meanwhile.
		assertTrue(os.getOpenFileDescriptorCount() - open < 50, "reading a file leaves it open");
		assertEquals(true, issue(space, VERB_EXISTS, uri, Object.class, null).getRepresentation());
		assertEquals(true, issue(space, VERB_DELETE, uri, Object.class, null).getRepresentation());
		assertEquals(false, issue(space, VERB_EXISTS, uri, Object.class, null).getRepresentation());
		assertEquals(true, issue(space, VERB_NEW, uri, Object.class, null).getRepresentation());
		// The trailing slash makes NEW create a folder, with its parents, instead of a file.
		assertEquals(true, issue(space, VERB_NEW, mDir.toUri() + "new/dir/", Object.class, null).getRepresentation());
		assertTrue(new File(mDir.toFile(), "new/dir").isDirectory());
	}

	@Test
	void jarGivesAnEntry() throws Exception {
		File jar = mDir.resolve("t.jar").toFile();
		// The stream is closed before the read, since a jar's central directory is written only on
		// close.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new ZipEntry("in/e.txt"));
			out.write("entry".getBytes());
		}
		assertEquals("entry", source(TestSpaces.example(), "jar:" + jar.toURI() + "!/in/e.txt", String.class));
	}
}
