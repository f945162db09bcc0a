// Stand-in for the host kernel: an inverted view of an HDS.
package org.dorvitor.layer0.representation;

public interface IHDSInversion {
	IHDSNode getRoot();
}
