/*
 * Tests the HDS endpoints of the example space against one small document: file listings from
 * active:fls, single-node selection by hdsXpath, value indexes from hdsIndex, and conversion of
 * HDS to a DOM or to XML bytes. Each test builds a fresh space with the document at res:/doc.
 */
package org.dorvitor.layer1.endpoint;

import static org.dorvitor.layer0.nkf.INKFRequestReadOnly.*;
import static org.dorvitor.layer1.endpoint.TestSpaces.issue;
import static org.dorvitor.layer1.endpoint.TestSpaces.source;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.dorvitor.container.Space;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.IBinaryStreamRepresentation;
import org.dorvitor.layer0.representation.IHDSIndexSpecification;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.HDSIndex;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

class HDSTest {
	/**
	 * The value x sits on one b and on c, so an index on values finds two nodes for it; /a/b
	 * matches two elements, while /a/b[2] and /a/c match one each.
	 */
	private static final String DOC = "<a><b>x</b><b>y</b><c>x</c></a>";

	@TempDir
	Path mDir;

	private Space space() throws Exception {
		Space space = TestSpaces.example();
		space.addResource("res:/doc", DOC);
		return space;
	}

	@Test
	void flsListsMatchingFilesAndPrunesEmptyFolders() throws Exception {
		for (String name : new String[] { "a.txt", "b.log", "sub/c.txt", "other/d.log" }) {
			// createNewFile throws when the parent folder is missing, so sub and other are made
			// first.
			new File(mDir.toFile(), name).getParentFile().mkdirs();
			new File(mDir.toFile(), name).createNewFile();
		}
		Space space = space();
		// The filter keeps only .txt names, so a.txt and sub/c.txt are listed; other holds only
		// d.log, is empty once filtered and is pruned, leaving one dir.
		space.addResource("res:/op", "<fls><root>" + mDir.toFile().toURI() + "</root><recursive/><uri/><length/><lastmodified/><age/><filter>.*\\.txt</filter></fls>");
		IHDSNode listing = (IHDSNode)source(space, "active:fls+operator@res:/op", IHDSNode.class);
		assertEquals(1, listing.getNodes("/fls/res").size());
		assertEquals(mDir.toFile().toURI() + "a.txt", listing.getFirstValue("/fls/res[text()='a.txt']/uri"));
		assertEquals("0", listing.getFirstValue("/fls/res/length"));
		assertNotNull(listing.getFirstNode("/fls/res/lastmodified"));
		assertNotNull(listing.getFirstNode("/fls/res/age"));
		assertNotNull(listing.getFirstNode("/fls/dir[text()='sub']/res[text()='c.txt']"));
		assertEquals(1, listing.getNodes("/fls/dir").size());
	}

	@Test
	void flsRefusesAFileRootAndAMissingRoot() throws Exception {
		Space space = space();
		// The first root names x.txt, which is not a directory, and the second declares no root;
		// each fails with its own message.
		space.addResource("res:/file", "<fls><root>" + mDir.toFile().toURI() + "x.txt</root></fls>");
		space.addResource("res:/none", "<fls><recursive/></fls>");
		assertTrue(assertThrows(NKFException.class, () -> source(space, "active:fls+operator@res:/file", Object.class)).getMessage().contains("Root must be directory"));
		assertTrue(assertThrows(NKFException.class, () -> source(space, "active:fls+operator@res:/none", Object.class)).getMessage().contains("Must declare root"));
	}

	@Test
	void hdsXpathSelectsOneNodeOrTheFirstValue() throws Exception {
		Space space = space();
		space.addResource("res:/path", "/a/b[2]");
		// An inline operator is the XPath itself; a node result comes back as an HDS node rooted
		// at the match, so its value is read from /c.
		assertEquals("x", ((IHDSNode)source(space, "active:hdsXpath+operand@res:/doc+operator@/a/c", Object.class)).getFirstValue("/c"));
		// /a/b/text() matches both x and y, yet it gives the first value instead of failing the
		// way /a/b does below.
		assertEquals("x", source(space, "active:hdsXpath+operand@res:/doc+operator@/a/b/text()", Object.class));
		// The operator may instead name a resource holding the path; res:/path holds /a/b[2],
		// which picks y.
		assertEquals("y", ((IHDSNode)source(space, "active:hdsXpath+operand@res:/doc+operator@res:/path", Object.class)).getFirstValue("/b"));
		assertEquals("y", ((IHDSNode)source(space, "active:hdsXpath+operand@res:/doc+operator@/a/b[text()='y']", Object.class)).getFirstValue("/b"));
		assertEquals("EX_HDSXPATH_NONE", assertThrows(NKFException.class, () -> source(space, "active:hdsXpath+operand@res:/doc+operator@/a/d", Object.class)).getDeepestId());
		assertEquals("EX_HDSXPATH_MANY", assertThrows(NKFException.class, () -> source(space, "active:hdsXpath+operand@res:/doc+operator@/a/b", Object.class)).getDeepestId());
	}

	@Test
	void hdsIndexFindsNodesByKeyAndGivesItsRootAsHDS() throws Exception {
		Space space = space();
		// With no operator, each node is keyed by its value, so x finds both the b and the c.
		assertEquals(2, ((HDSIndex)source(space, "active:hdsIndex+operand@res:/doc", Object.class)).get("x").size());
		INKFRequestContext context = space.createRequestContext();
		INKFRequest request = context.createRequest("active:hdsIndex+operand@res:/doc");
		// This specification indexes only the y node, under why, and returns null for the rest, so
		// x finds nothing.
		request.addArgumentByValue("operator", (IHDSIndexSpecification)aNode -> "y".equals(aNode.getValue()) ? "why" : null);
		HDSIndex index = (HDSIndex)context.issueRequest(request);
		assertEquals(0, index.get("x").size());
		assertEquals("y", index.get("why").get(0).getValue());
		// Asked for IHDSNode, the index gives back its root, the whole document.
		assertEquals("y", ((IHDSNode)source(space, "active:hdsIndex+operand@res:/doc", IHDSNode.class)).getFirstValue("/a/b[2]"));
	}

	@Test
	void hdsToDOMGivesADocumentOrXML() throws Exception {
		Space space = space();
		// The resource holds the one-element list of /a/c nodes, and asking for a Document makes c
		// its root.
		space.addResource("res:/list", ((IHDSNode)source(space, "res:/doc", IHDSNode.class)).getNodes("/a/c"));
		assertEquals("c", ((Document)source(space, "res:/list", Document.class)).getDocumentElement().getNodeName());
		INKFResponseReadOnly response = issue(space, VERB_SOURCE, "active:hdsXpath+operand@res:/doc+operator@/a/c", IBinaryStreamRepresentation.class, null);
		assertEquals("application/xml", response.getMimeType());
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		((IBinaryStreamRepresentation)response.getRepresentation()).write(out);
		// endsWith lets any XML declaration written before the element pass.
		assertTrue(out.toString().endsWith("<c>x</c>"));
	}
}
