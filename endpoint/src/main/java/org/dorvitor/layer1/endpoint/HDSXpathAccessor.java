package org.dorvitor.layer1.endpoint;

import java.net.URI;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

/**
 * Selects a single node from the source HDS with an xpath and returns it as a new HDS.
 * <br/>
 * If the xpath ends in /text() the value of the first matching node is returned as a
 * String instead. Otherwise an exception is thrown when no node or more than one node
 * matches.
 */
public class HDSXpathAccessor extends StandardAccessorImpl
	{
	public HDSXpathAccessor()
		{
		declareThreadSafe();
		declareSourceRepresentation(IHDSNode.class);
		declareSourceRepresentation(String.class);
		}

	public void onSource(INKFRequestContext aContext)
			throws Exception {
		IHDSNode n=(IHDSNode)aContext.source("arg:operand",IHDSNode.class);
		
		// first see if the operator is a URI or a String
		String xpath = aContext.getThisRequest().getArgumentValue("operator");
		URI u = null;
		try
			{
			u = URI.create(xpath);
			}
		catch (IllegalArgumentException e)
			{
			// an xpath such as /a/b[2] is no URI
			}
		if (u != null && u.isAbsolute())
			{
			// then we have a URI and should resolve to a string
			xpath = (String) aContext.source("arg:operator", String.class);
			}

		Object result = null;
		boolean text = xpath.endsWith("/text()");
		if (text)
			{
			xpath = xpath.substring(0, xpath.length() - 7);
			result = n.getFirstValue(xpath);
			if (result != null)
				result = result.toString();
			}
		else
			{
			IHDSNodeList nodes = n.getNodes(xpath);
			if (nodes.size() > 1)
				throw aContext.createFormattedException("EX_HDSXPATH_MANY",null,xpath,null,new Object[0]);
			else if (nodes.size() == 0)
				throw aContext.createFormattedException("EX_HDSXPATH_NONE",null,xpath,null,new Object[0]);
			HDSBuilder b = new HDSBuilder();
			b.importNode(nodes.get(0));
			result = b.getRoot();
			}
		aContext.createResponseFrom(result);
		}
	}
