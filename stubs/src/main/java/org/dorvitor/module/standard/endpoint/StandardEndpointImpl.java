// Stand-in for the host kernel: the base of every endpoint, resolving by its grammar and answering META.
package org.dorvitor.module.standard.endpoint;

import java.util.HashMap;
import java.util.Map;

import org.dorvitor.container.IKernel;
import org.dorvitor.layer0.meta.ISpaceElements;
import org.dorvitor.layer0.meta.impl.MetadataUtils;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;
import org.dorvitor.layer0.nkf.INKFResolutionContext;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.nkf.impl.NKFContextImpl;
import org.dorvitor.request.IRequest;
import org.dorvitor.request.IRequestResponseFields;
import org.dorvitor.request.impl.RequestResponseFieldsImpl;
import org.dorvitor.urii.ISpace;

public class StandardEndpointImpl implements IStandardEndpoint {
	private final Map<String, Object> mParameters = new HashMap<String, Object>();
	private IKernel mKernel;
	private ISpace mSpace;
	/** Declarations, recorded only. */
	private boolean mThreadSafe;
	private boolean mUnhandledExceptionsExpired = true;
	private String mName;
	private String mDescription;

	protected void declareThreadSafe() {
		mThreadSafe = true;
	}

	protected void declareUnhandledExceptionsExpired(boolean aExpired) {
		mUnhandledExceptionsExpired = aExpired;
	}

	protected void declareName(String aName) {
		mName = aName;
	}

	protected void declareDescription(String aDescription) {
		mDescription = aDescription;
	}

	public void setParameterRaw(String aName, Object aValue, IKernel aKernel) {
		mParameters.put(aName, aValue);
	}

	public Object getParameter(String aName) {
		return mParameters.get(aName);
	}

	public IKernel getKernel() {
		return mKernel;
	}

	public ISpace getSpace() {
		return mSpace;
	}

	public void onCommissionEndpoint(IKernel aKernel, ISpace aSpace) throws Exception {
		mKernel = aKernel;
		mSpace = aSpace;
	}

	public void onDecommissionEndpoint() throws Exception {
		mKernel = null;
		mSpace = null;
	}

	/** Called once commissioned; does nothing here. */
	public void postCommission(INKFRequestContext aContext) throws Exception {
	}

	/** The elements this endpoint stands for; null for just its own id. */
	public ISpaceElements getParts(INKFRequestContext aContext) throws Exception {
		return null;
	}

	public void onResolve(INKFResolutionContext aContext) throws Exception {
		if (MetadataUtils.match(new MetadataUtils.EndpointMeta(getParameter("grammar"), false), aContext.getRequestToResolve()))
			aContext.createResolutionResponse(this, (String)getParameter("id"));
	}

	public void onRequest(INKFRequestContext aContext) throws Exception {
		if (aContext.getThisRequest().getVerb() != INKFRequestReadOnly.VERB_META)
			throw new NKFException("EX_UNSUPPORTED_VERB", aContext.getThisRequest().getVerb() + " " + aContext.getThisRequest().getIdentifier(), null);
		onMeta(aContext);
	}

	public void onMeta(INKFRequestContext aContext) throws Exception {
		aContext.createResponseFrom(new MetadataUtils.EndpointMeta(getParameter("grammar"), false));
	}

	public void onAsyncRequest(IRequest aRequest) throws NKFException {
		NKFContextImpl.dispatch(this, aRequest);
	}

	public IRequestResponseFields getState() {
		return new RequestResponseFieldsImpl(Map.of());
	}
}
