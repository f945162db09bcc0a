// Stand-in for the host kernel: makes endpoint metadata private, so that it is not passed on.
package org.dorvitor.module.standard.builtin;

import org.dorvitor.layer0.meta.IEndpointMeta;
import org.dorvitor.layer0.meta.impl.MetadataUtils;
import org.dorvitor.urii.IMetaRepresentation;

public class PrivateFilterEndpoint {
	public static IMetaRepresentation cloneAsPrivate(IMetaRepresentation aMeta) {
		if (aMeta instanceof IEndpointMeta)
			return new MetadataUtils.EndpointMeta(((IEndpointMeta)aMeta).getGrammar(), true);
		return aMeta;
	}
}
