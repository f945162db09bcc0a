// Stand-in for the host kernel: what an endpoint asked to resolve a request may do.
package org.dorvitor.layer0.nkf;

import org.dorvitor.module.standard.endpoint.IStandardEndpoint;

public interface INKFResolutionContext extends INKFRequestContext {
	INKFRequestReadOnly getRequestToResolve();

	INKFResponse createResolutionResponse(IStandardEndpoint aEndpoint, String aElementId);
}
