/*
 * Transrepts an IHDSInversion into the IHDSNode returned by its getRoot, declaring both types in
 * the constructor so the kernel can pick this transreptor for that conversion.
 */
package org.dorvitor.layer1.endpoint;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IHDSInversion;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.module.standard.endpoint.StandardTransreptorImpl;

/**
 * Accesses the root node of an HDSInversion.
 */
public class HDSInversionToHDSNode extends StandardTransreptorImpl
	{
	public HDSInversionToHDSNode()
		{
		declareThreadSafe();
		declareToRepresentation(IHDSNode.class);
		declareFromRepresentation(IHDSInversion.class);
		}

	public void onTransrept(INKFRequestContext context) throws Exception
		{
		IHDSInversion inv = (IHDSInversion)context.sourcePrimary(IHDSInversion.class);
		context.createResponseFrom(inv.getRoot());
		}
	}
