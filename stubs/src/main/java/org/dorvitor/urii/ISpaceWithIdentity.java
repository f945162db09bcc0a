// Stand-in for the host kernel: a space with its identifier and version.
package org.dorvitor.urii;

import org.dorvitor.urii.impl.Version;

public interface ISpaceWithIdentity extends ISpace {
	IIdentifier getIdentifier();

	Version getVersion();
}
