// Stand-in for the host kernel: a list of HDS nodes.
package org.dorvitor.layer0.representation;

import java.util.function.Predicate;

public interface IHDSNodeList extends Iterable<IHDSNode> {
	int size();

	IHDSNode get(int aIndex);

	/** The nodes that the predicate accepts. */
	IHDSNodeList filter(Predicate<IHDSNode> aPredicate);
}
