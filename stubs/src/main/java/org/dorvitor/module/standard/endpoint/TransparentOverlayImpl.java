// Stand-in for the host kernel: an endpoint that answers for what its delegate space resolves.
package org.dorvitor.module.standard.endpoint;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResolutionContext;
import org.dorvitor.request.impl.RequestScopeLevelImpl;
import org.dorvitor.urii.ISpace;

public abstract class TransparentOverlayImpl extends StandardEndpointImpl {
	protected ISpace getDelegateSpace() {
		return (ISpace)getParameter("space");
	}

	public void onResolve(INKFResolutionContext aContext) throws Exception {
		ISpace delegate = getDelegateSpace();
		String elementId = delegate.resolve(aContext.getRequestToResolve().getIssuableClone(), RequestScopeLevelImpl.createOrphanedRootScopeLevel(delegate, null));
		if (elementId != null)
			aContext.createResolutionResponse(this, elementId);
	}

	public void onRequest(INKFRequestContext aContext) throws Exception {
		onRequest(aContext.getThisRequest().getResolvedElementId(), aContext);
	}

	public abstract void onRequest(String aElementId, INKFRequestContext aContext) throws Exception;
}
