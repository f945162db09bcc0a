package org.dorvitor.layer1.endpoint;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IHDSIndexSpecification;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.HDSIndex;
import org.dorvitor.layer0.representation.impl.HDSIndexSpecificationFactory;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

/**
 * Creates an indexed HDS instance.
 */
public class HDSIndexAccessor extends StandardAccessorImpl
	{
	public HDSIndexAccessor()
		{
		declareThreadSafe();
		}

	/**
	 * Creates an indexed HDS instance.
	 * 
	 * @param aContext
	 *            - with optional argument operator and mandatory argument operand. Operator is
	 *            an IHDSIndexSpecification; when absent all nodes are indexed by value.
	 *            Operand must be an HDS
	 * @throws Exception
	 */
	public void onSource(INKFRequestContext aContext) throws Exception
		{
		IHDSNode operand = (IHDSNode)aContext.source("arg:operand",IHDSNode.class);
		
		IHDSIndexSpecification operator;
		
		if(aContext.getThisRequest().argumentExists("operator"))
		{
			operator=(IHDSIndexSpecification)aContext.source("arg:operator",IHDSIndexSpecification.class);
		}else{
			operator=HDSIndexSpecificationFactory.INDEX_ALL_BY_VALUE;
		}
		
		aContext.createResponseFrom(new HDSIndex(operand,operator));
		}
	}
