// Stand-in for the host kernel: common predicates over HDS nodes.
package org.dorvitor.layer0.representation.impl;

import java.util.function.Predicate;

import org.dorvitor.layer0.representation.IHDSNode;

public class HDSPredicateFactory {
	/** Accepts a node that has a child of that name. */
	public static Predicate<IHDSNode> hasChild(String aName) {
		return aNode -> aNode.getFirstNode(aName) != null;
	}
}
