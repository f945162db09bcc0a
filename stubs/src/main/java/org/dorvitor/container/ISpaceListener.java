// Stand-in for the host kernel: told when the kernel's spaces change.
package org.dorvitor.container;

public interface ISpaceListener {
	void spaceChanged();
}
