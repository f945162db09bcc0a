// Stand-in for the host kernel: a node of a hierarchical data structure, queried with XPath.
package org.dorvitor.layer0.representation;

public interface IHDSNode {
	/** The node's text where it has no child elements, else null. */
	Object getValue();

	IHDSNodeList getNodes(String aXPath);

	/** The first node that the XPath selects, or null. */
	IHDSNode getFirstNode(String aXPath);

	/** The value of the first node that the XPath selects, or null. */
	Object getFirstValue(String aXPath);
}
