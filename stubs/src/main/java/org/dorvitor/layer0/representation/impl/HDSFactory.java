// Stand-in for the host kernel: HDS nodes and lists backed by DOM.
package org.dorvitor.layer0.representation.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HDSFactory {
	/** Copies the node into a new Document; a root gives its document element. */
	public static Document toDOM(IHDSNode aNode, boolean aWritable) {
		HDSBuilder builder = new HDSBuilder();
		builder.importNode(aNode);
		return (Document)((DOMNode)builder.getRoot()).mNode;
	}

	/** A list of one node; any other cannot make one Document. */
	public static Document toDOM(IHDSNodeList aNodes, boolean aWritable) {
		if (aNodes.size() != 1)
			throw new IllegalArgumentException("A list of " + aNodes.size() + " nodes is not one document");
		return toDOM(aNodes.get(0), aWritable);
	}

	/** An HDS node over a DOM Document or Element. */
	public static class DOMNode implements IHDSNode {
		final Node mNode;

		public DOMNode(Node aNode) {
			mNode = aNode;
		}

		public Object getValue() {
			for (Node child = mNode.getFirstChild(); child != null; child = child.getNextSibling())
				if (child instanceof Element)
					return null;
			return mNode instanceof Document ? null : mNode.getTextContent();
		}

		public IHDSNodeList getNodes(String aXPath) {
			try {
				NodeList nodes = (NodeList)XPathFactory.newInstance().newXPath().evaluate(aXPath, mNode, XPathConstants.NODESET);
				List<IHDSNode> list = new ArrayList<IHDSNode>();
				for (int i = 0; i < nodes.getLength(); i++)
					list.add(new DOMNode(nodes.item(i)));
				return new DOMNodeList(list);
			} catch (XPathExpressionException e) {
				throw new IllegalArgumentException("Bad XPath " + aXPath, e);
			}
		}

		public IHDSNode getFirstNode(String aXPath) {
			IHDSNodeList nodes = getNodes(aXPath);
			return nodes.size() == 0 ? null : nodes.get(0);
		}

		public Object getFirstValue(String aXPath) {
			IHDSNode node = getFirstNode(aXPath);
			return node == null ? null : node.getValue();
		}
	}

	public static class DOMNodeList implements IHDSNodeList {
		private final List<IHDSNode> mNodes;

		public DOMNodeList(List<IHDSNode> aNodes) {
			mNodes = aNodes;
		}

		public int size() {
			return mNodes.size();
		}

		public IHDSNode get(int aIndex) {
			return mNodes.get(aIndex);
		}

		public Iterator<IHDSNode> iterator() {
			return mNodes.iterator();
		}

		public IHDSNodeList filter(Predicate<IHDSNode> aPredicate) {
			List<IHDSNode> nodes = new ArrayList<IHDSNode>(mNodes);
			nodes.removeIf(aPredicate.negate());
			return new DOMNodeList(nodes);
		}
	}
}
