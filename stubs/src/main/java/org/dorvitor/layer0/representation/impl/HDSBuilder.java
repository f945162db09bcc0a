// Stand-in for the host kernel: builds an HDS into a new DOM Document.
package org.dorvitor.layer0.representation.impl;

import javax.xml.parsers.ParserConfigurationException;

import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.util.XMLUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HDSBuilder {
	private final Document mDocument;
	/** The node that pushed and added nodes go under. */
	private Node mCurrent;

	public HDSBuilder() {
		try {
			mDocument = XMLUtils.newDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		mCurrent = mDocument;
	}

	/** Adds a node and goes into it. */
	public void pushNode(String aName) {
		mCurrent = mCurrent.appendChild(mDocument.createElement(aName));
	}

	/** Adds a node holding the value as text. */
	public void addNode(String aName, Object aValue) {
		Element element = mDocument.createElement(aName);
		if (aValue != null)
			element.setTextContent(aValue.toString());
		mCurrent.appendChild(element);
	}

	public void popNode() {
		mCurrent = mCurrent.getParentNode();
	}

	/** Adds a copy of the node; a root gives its document element. */
	public void importNode(IHDSNode aNode) {
		Node node = ((HDSFactory.DOMNode)aNode).mNode;
		if (node instanceof Document)
			node = ((Document)node).getDocumentElement();
		mCurrent.appendChild(mDocument.importNode(node, true));
	}

	/** Adds a copy of each child of the node. */
	public void importChildren(IHDSNode aNode) {
		for (Node child = ((HDSFactory.DOMNode)aNode).mNode.getFirstChild(); child != null; child = child.getNextSibling())
			mCurrent.appendChild(mDocument.importNode(child, true));
	}

	/** The document above the top pushed node. */
	public IHDSNode getRoot() {
		return new HDSFactory.DOMNode(mDocument);
	}
}
