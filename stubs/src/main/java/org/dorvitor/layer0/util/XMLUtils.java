// Stand-in for the host kernel: DOM helpers.
package org.dorvitor.layer0.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.dorvitor.layer0.representation.ByteArrayRepresentation;
import org.dorvitor.layer0.representation.IBinaryStreamRepresentation;
import org.dorvitor.layer0.representation.IReadableBinaryStreamRepresentation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class XMLUtils {
	public static Document newDocument() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	}

	/** A Document as it is, or parsed from a String or a binary stream (host). */
	public static Document parse(Object aRepresentation) throws Exception {
		if (aRepresentation instanceof Document)
			return (Document)aRepresentation;
		InputSource source;
		if (aRepresentation instanceof String)
			source = new InputSource(new StringReader((String)aRepresentation));
		else if (aRepresentation instanceof IBinaryStreamRepresentation) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			((IBinaryStreamRepresentation)aRepresentation).write(bytes);
			source = new InputSource(new ByteArrayInputStream(bytes.toByteArray()));
		} else
			throw new IllegalArgumentException("Cannot parse " + aRepresentation.getClass().getName());
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
	}

	public static Element getFirstChildElement(Node aNode) {
		Node child = aNode.getFirstChild();
		while (child != null && !(child instanceof Element))
			child = child.getNextSibling();
		return (Element)child;
	}

	public static Element getNextSiblingElement(Node aNode) {
		Node sibling = aNode.getNextSibling();
		while (sibling != null && !(sibling instanceof Element))
			sibling = sibling.getNextSibling();
		return (Element)sibling;
	}

	public static Element getChildElementNamed(Node aNode, String aName) {
		for (Element child = getFirstChildElement(aNode); child != null; child = getNextSiblingElement(child))
			if (child.getNodeName().equals(aName))
				return child;
		return null;
	}

	/** The node's own text children. */
	public static String getText(Node aNode) {
		StringBuilder text = new StringBuilder();
		for (Node child = aNode.getFirstChild(); child != null; child = child.getNextSibling())
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
				text.append(child.getNodeValue());
		return text.toString();
	}

	public static void setText(Node aNode, String aText) {
		aNode.setTextContent(aText);
	}

	public static Element appendTextedElement(Node aParent, String aName, String aText) {
		Element element = aParent.getOwnerDocument().createElement(aName);
		setText(element, aText);
		aParent.appendChild(element);
		return element;
	}

	public static IReadableBinaryStreamRepresentation toXML(Node aNode, boolean aIndent, boolean aOmitDeclaration, String aEncoding) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, aIndent ? "yes" : "no");
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, aOmitDeclaration ? "yes" : "no");
		transformer.setOutputProperty(OutputKeys.ENCODING, aEncoding);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		transformer.transform(new DOMSource(aNode), new StreamResult(bytes));
		return new ByteArrayRepresentation(bytes.toByteArray(), aEncoding);
	}
}
