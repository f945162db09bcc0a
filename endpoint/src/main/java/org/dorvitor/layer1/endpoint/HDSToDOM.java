/*
 * Converts an HDS node or node list into a DOM Document, then either returns that Document or
 * serializes it to UTF-8 XML bytes, depending on the representation class requested. Both results
 * carry the application/xml mime type.
 */
package org.dorvitor.layer1.endpoint;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.dorvitor.layer0.representation.IReadableBinaryStreamRepresentation;
import org.dorvitor.layer0.representation.impl.HDSFactory;
import org.dorvitor.layer0.util.XMLUtils;
import org.dorvitor.module.standard.endpoint.StandardTransreptorImpl;
import org.w3c.dom.Document;

/**
 * Transrepts an HDSNode or HDSNodeList to a DOM Document or serialized XML
 */
public class HDSToDOM extends StandardTransreptorImpl
	{
	public HDSToDOM()
		{
		declareThreadSafe();
		declareFromRepresentation(IHDSNode.class);
		declareFromRepresentation(IHDSNodeList.class);
		declareToRepresentation(Document.class);
		declareToRepresentation(IReadableBinaryStreamRepresentation.class);
		declareName("HDSToDOM");
		declareDescription("Transrepts from HDS to DOM");
		}

	public void onTransrept(INKFRequestContext aContext) throws Exception
		{
		Object p = aContext.getThisRequest().getPrimary();
		Class<?> repClass = aContext.getThisRequest().getRepresentationClass();
		// True when the requested class is Document or a supertype of it such as Object; any other
		// requested class, here the readable binary stream, gets serialized XML.
		boolean wantDOM = repClass.isAssignableFrom(Document.class);
		Document d;
		if (p instanceof IHDSNode)
			{
			IHDSNode n = (IHDSNode) p;
			d = HDSFactory.toDOM(n, wantDOM);
			}
		else
			{
			// assume a nodeList
			IHDSNodeList nl = (IHDSNodeList) p;
			// Any primary that is not an IHDSNode is cast to IHDSNodeList, so another type fails
			// with a ClassCastException.
			d = HDSFactory.toDOM(nl, wantDOM);
			}
		INKFResponse response;
		if (wantDOM)
			{
			response = aContext.createResponseFrom(d);
			}
		else
			{
			IReadableBinaryStreamRepresentation rep = XMLUtils.toXML(d, false, false,"UTF-8");
			response = aContext.createResponseFrom(rep);
			}
		response.setMimeType("application/xml");
		}
	}
