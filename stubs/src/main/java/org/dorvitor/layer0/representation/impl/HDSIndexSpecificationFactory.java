// Stand-in for the host kernel: common index specifications.
package org.dorvitor.layer0.representation.impl;

import org.dorvitor.layer0.representation.IHDSIndexSpecification;

public class HDSIndexSpecificationFactory {
	/** Each node that has a value, by that value. */
	public static final IHDSIndexSpecification INDEX_ALL_BY_VALUE = aNode -> aNode.getValue();
}
