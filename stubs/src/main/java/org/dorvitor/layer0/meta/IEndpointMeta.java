// Stand-in for the host kernel: the metadata of an endpoint.
package org.dorvitor.layer0.meta;

import org.dorvitor.urii.IMetaRepresentation;

public interface IEndpointMeta extends IMetaRepresentation {
	Object getGrammar();

	/** A private endpoint's metadata matches no request. */
	boolean isPrivate();
}
