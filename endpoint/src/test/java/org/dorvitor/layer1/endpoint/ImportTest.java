/*
 * Tests the import endpoints across several spaces of one kernel: dynamic import from an XML
 * config or from discovery, private imports that are not passed on, aggregation of one resource
 * over all spaces, and discovery of spaces by the type in their connection resource.
 */
package org.dorvitor.layer1.endpoint;

import static org.dorvitor.layer0.nkf.INKFRequestReadOnly.*;
import static org.dorvitor.layer1.endpoint.TestSpaces.issue;
import static org.dorvitor.layer1.endpoint.TestSpaces.source;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;

import org.dorvitor.container.Kernel;
import org.dorvitor.container.Space;
import org.dorvitor.layer0.meta.IEndpointMeta;
import org.dorvitor.layer0.meta.ISpaceMeta;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.util.XMLUtils;
import org.junit.jupiter.api.Test;

class ImportTest {
	/**
	 * This grammar has no charset group, unlike the example space's.
	 */
	private static final String DATA = "data:(?<mimetype>[^;,]+)?(;(?<encoding>base64))?,(?<data>.*)";
	private static final String CONNECTION = "res:/etc/connection.xml";

	/**
	 * JUnit makes a new instance per test method, so each test starts with an empty kernel and can
	 * reuse the same space ids.
	 */
	private final Kernel mKernel = new Kernel();

	/** A space holding the data: accessor and a connection resource of the type, unless null. */
	private Space space(String aId, String aType) throws Exception {
		Space space = mKernel.addSpace(aId, "1.0.0");
		space.add("DataSchemeAccessor", DATA, new DataSchemeAccessor());
		if (aType != null)
			space.addResource(CONNECTION, "<connection><type>" + aType + "</type></connection>");
		return space;
	}

	private static Space importing(Space aSpace, String aImports, boolean aPrivate) throws Exception {
		// The given entries are wrapped in an imports element; private marks the imported
		// endpoints as private to this space.
		aSpace.add("DynamicImportEndpoint", null, new DynamicImportEndpoint(), "config", XMLUtils.parse("<imports>" + aImports + "</imports>"), "private", aPrivate);
		return aSpace;
	}

	@Test
	void dynamicImportResolvesListsAndRebindsWhenASpaceIsAdded() throws Exception {
		space("urn:test:a", null).addResource("res:/a", "from a");
		DynamicImportEndpoint imports = new DynamicImportEndpoint();
		Space space = mKernel.addSpace("urn:test:s", "1.0.0");
		space.add("DynamicImportEndpoint", null, imports, "config",
				XMLUtils.parse("<imports><space><uri>urn:test:a</uri><version>1.0.0</version></space><space><uri>urn:test:late</uri></space></imports>"), "private", false);
		// res:/a lives only in urn:test:a and is found through the import.
		assertEquals("from a", source(space, "res:/a", Object.class));
		ISpaceMeta meta = (ISpaceMeta)issue(space, VERB_META, "", Object.class, null).getRepresentation();
		// The importing space's meta lists the imported space's elements, its data: accessor and
		// res:/a, and nothing for the absent late space.
		assertEquals("[DataSchemeAccessor, res:/a]", java.util.stream.IntStream.range(0, meta.getElements().size()).mapToObj(i -> meta.getElements().getIdentifier(i).toString()).toList().toString());
		IHDSNode state = (IHDSNode)imports.getState().get("imports");
		// Only the import that resolved is in the state, since urn:test:late has no space yet.
		assertEquals(1, state.getNodes("/imports/import").size());
		assertEquals("1.0.0", state.getFirstValue("/imports/import[uri='urn:test:a']/version"));
		assertThrows(NKFException.class, () -> source(space, "res:/late", Object.class));
		// Adding a space of that id rebinds the import, and because the config gives no version
		// for it, 2.0 is accepted.
		mKernel.addSpace("urn:test:late", "2.0").addResource("res:/late", "from late");
		assertEquals("from late", source(space, "res:/late", Object.class));
	}

	@Test
	void dynamicImportRefusesABadConfig() throws Exception {
		Space space = importing(mKernel.addSpace("urn:test:s", "1.0.0"), "<space><uri>urn:test:a</uri></space><other/>", false);
		// The other entry makes the first request into the space fail, with the config error as
		// its deepest id.
		NKFException e = assertThrows(NKFException.class, () -> source(space, "data:,x", Object.class));
		assertEquals("EX_DYN_IMP_CONFIG", e.getDeepestId());
		assertTrue(e.getMessage().contains("MSG_DYN_IMP_CONFIG1"));
	}

	@Test
	void privateImportsAreNotPassedOn() throws Exception {
		space("urn:test:a", null);
		Space open = importing(mKernel.addSpace("urn:test:open", "1.0.0"), "<space><uri>urn:test:a</uri></space>", false);
		Space closed = importing(mKernel.addSpace("urn:test:closed", "1.0.0"), "<space><uri>urn:test:a</uri></space>", true);
		// The closed space itself still resolves data: through its private import, and its meta
		// marks the accessor private.
		assertEquals("x", source(closed, "data:,x", Object.class));
		assertTrue(((IEndpointMeta)issue(closed, VERB_META, "DataSchemeAccessor", Object.class, null).getRepresentation()).isPrivate());
		assertEquals("x", source(importing(mKernel.addSpace("urn:test:t1", "1.0.0"), "<space><uri>urn:test:open</uri></space>", false), "data:,x", Object.class));
		Space further = importing(mKernel.addSpace("urn:test:t2", "1.0.0"), "<space><uri>urn:test:closed</uri></space>", false);
		// Through open, the accessor is reached two imports away; through closed, the request
		// cannot be resolved at all.
		assertEquals("EX_REQUEST_RESOLUTION", assertThrows(NKFException.class, () -> source(further, "data:,x", Object.class)).getDeepestId());
	}

	@Test
	void spaceAggregateHoldsWhatEachSpaceAnswersAndExpiresOnChange() throws Exception {
		System.setProperty("dorvitor.poll.internal", "0");
		Space a = space("urn:test:a", "T");
		space("urn:test:b", null);
		Space space = space("urn:test:s", "U");
		space.add("SpaceHDSAggregator", "active:spaceAggregateHDS", new SpaceHDSAggregator());
		INKFRequestContext context = space.createRequestContext();
		INKFRequest request = context.createRequest("active:spaceAggregateHDS+uri@" + CONNECTION);
		// An excluded space is still listed, but its connection resource is not read, as the null
		// for urn:test:s below shows.
		request.addArgumentByValue("exclusions", Set.of(space));
		INKFResponseReadOnly response = context.issueRequestForResponse(request);
		IHDSNode spaces = (IHDSNode)response.getRepresentation();
		assertEquals(CONNECTION, spaces.getFirstValue("/spaces/uri"));
		// a, b and s are all at 1.0.0; b has no connection resource, so it gets no connection
		// element.
		assertEquals(3, spaces.getNodes("/spaces/space[version='1.0.0']").size());
		assertEquals("T", spaces.getFirstValue("/spaces/space[id='urn:test:a']/connection/type"));
		assertNull(spaces.getFirstNode("/spaces/space[id='urn:test:b']/connection"));
		assertNull(spaces.getFirstNode("/spaces/space[id='urn:test:s']/connection"));
		assertFalse(response.isExpired());
		mKernel.addSpace("urn:test:c", "1.0.0");
		// Adding any space to the kernel expires the aggregate.
		assertTrue(response.isExpired());
	}

	private Space discovering(String aType) throws Exception {
		Space space = space("urn:test:s", aType);
		space.add("SpaceHDSAggregator", "active:spaceAggregateHDS", new SpaceHDSAggregator());
		// The accessor looks for type T in the resource that uri names in each space.
		space.add("SimpleImportDiscoveryAccessor", "active:discover", new SimpleImportDiscoveryAccessor(), "type", "T", "uri", CONNECTION);
		return space;
	}

	@Test
	void discoveryNamesTheSpacesOfTheTypeOutsideItsScope() throws Exception {
		space("urn:test:a", "T");
		space("urn:test:b", "U");
		space("urn:test:c", null);
		// Apart from s itself, whose own connection is also T yet which is left out, only
		// urn:test:a is of type T.
		IHDSNode config = (IHDSNode)source(discovering("T"), "active:discover", Object.class);
		assertEquals(1, config.getNodes("/config/space").size());
		assertEquals("1.0.0", config.getFirstValue("/config/space[uri='urn:test:a']/version"));
	}

	@Test
	void discoveredSpacesAreImportedOnceTheDelayHasPassed() throws Exception {
		space("urn:test:a", "T").addResource("res:/a", "from a");
		// The property is needed only while the accessor is made and added, and it is cleared in
		// finally so no later test sees it.
		System.setProperty("dorvitor.simpleimportdiscovery.init.delay", "300");
		Space space;
		try {
			space = discovering(null);
		} finally {
			System.clearProperty("dorvitor.simpleimportdiscovery.init.delay");
		}
		// The config is the identifier active:discover, so the imports follow whatever discovery
		// answers.
		space.add("DynamicImportEndpoint", null, new DynamicImportEndpoint(), "config", "active:discover", "private", false);
		INKFResponseReadOnly empty = issue(space, VERB_SOURCE, "active:discover", Object.class, null);
		assertNull(((IHDSNode)empty.getRepresentation()).getFirstNode("/config/space"));
		assertThrows(NKFException.class, () -> source(space, "res:/a", Object.class));
		// After twice the delay, the empty answer has expired and the import now reaches res:/a.
		Thread.sleep(600);
		assertTrue(empty.isExpired());
		assertEquals("from a", source(space, "res:/a", Object.class));
	}
}
