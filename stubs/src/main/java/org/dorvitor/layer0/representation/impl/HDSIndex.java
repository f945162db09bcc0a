// Stand-in for the host kernel: an HDS with its nodes indexed by the key the specification gives.
package org.dorvitor.layer0.representation.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dorvitor.layer0.representation.IHDSIndexSpecification;
import org.dorvitor.layer0.representation.IHDSInversion;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;

public class HDSIndex implements IHDSInversion {
	private final IHDSNode mRoot;
	private final Map<Object, List<IHDSNode>> mIndex = new HashMap<Object, List<IHDSNode>>();

	public HDSIndex(IHDSNode aRoot, IHDSIndexSpecification aSpecification) {
		mRoot = aRoot;
		for (IHDSNode node : aRoot.getNodes("descendant-or-self::*")) {
			Object key = aSpecification.getKey(node);
			if (key != null)
				mIndex.computeIfAbsent(key, k -> new ArrayList<IHDSNode>()).add(node);
		}
	}

	public IHDSNode getRoot() {
		return mRoot;
	}

	/** The nodes indexed under the key (host). */
	public IHDSNodeList get(Object aKey) {
		return new HDSFactory.DOMNodeList(mIndex.getOrDefault(aKey, new ArrayList<IHDSNode>()));
	}
}
