// Stand-in for the host kernel: the metadata of a space.
package org.dorvitor.layer0.meta;

import org.dorvitor.urii.IMetaRepresentation;

public interface ISpaceMeta extends IMetaRepresentation {
	ISpaceElements getElements();
}
