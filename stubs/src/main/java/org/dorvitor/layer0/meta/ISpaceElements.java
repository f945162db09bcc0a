// Stand-in for the host kernel: the element ids of a space.
package org.dorvitor.layer0.meta;

import org.dorvitor.urii.IIdentifier;

public interface ISpaceElements {
	int size();

	IIdentifier getIdentifier(int aIndex);
}
