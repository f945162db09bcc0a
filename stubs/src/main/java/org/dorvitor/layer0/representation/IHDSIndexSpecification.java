// Stand-in for the host kernel: says what key a node is indexed by.
package org.dorvitor.layer0.representation;

public interface IHDSIndexSpecification {
	/** The key of the node, or null where it is not indexed. */
	Object getKey(IHDSNode aNode);
}
