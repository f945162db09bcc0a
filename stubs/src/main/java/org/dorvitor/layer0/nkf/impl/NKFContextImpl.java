// Stand-in for the host kernel: a request being handled, and the resolution, dispatch and transreption of what it issues.
package org.dorvitor.layer0.nkf.impl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.dorvitor.container.IKernel;
import org.dorvitor.layer0.meta.impl.MetadataUtils;
import org.dorvitor.layer0.nkf.INKFExpiryFunction;
import org.dorvitor.layer0.nkf.INKFKernelContext;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;
import org.dorvitor.layer0.nkf.INKFResolutionContext;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.ByteArrayRepresentation;
import org.dorvitor.layer0.representation.impl.HDSFactory;
import org.dorvitor.layer0.util.XMLUtils;
import org.dorvitor.module.standard.endpoint.IStandardEndpoint;
import org.dorvitor.module.standard.endpoint.StandardEndpointImpl;
import org.dorvitor.module.standard.endpoint.StandardTransreptorImpl;
import org.dorvitor.request.IExpiry;
import org.dorvitor.request.IRequest;
import org.dorvitor.request.IRequestScopeLevel;
import org.w3c.dom.Document;

public class NKFContextImpl implements INKFResolutionContext, INKFKernelContext {
	private final StandardEndpointImpl mEndpoint;
	private final NKFRequestImpl mRequest;
	private final IRequestScopeLevel mScope;
	/** What the response this context makes expires with. */
	private final List<IExpiry> mDependencies;
	private NKFResponseImpl mResponse;
	private boolean mNoResponse;

	public NKFContextImpl(StandardEndpointImpl aEndpoint, NKFRequestImpl aRequest, IRequestScopeLevel aScope, List<IExpiry> aDependencies) {
		mEndpoint = aEndpoint;
		mRequest = aRequest;
		mScope = aScope;
		mDependencies = aDependencies;
	}

	/** A context for the same request bound to another endpoint, sharing the dependencies (host). */
	public NKFContextImpl bind(StandardEndpointImpl aEndpoint) {
		return new NKFContextImpl(aEndpoint, mRequest, mScope, mDependencies);
	}

	/** Has the endpoint handle the request and stores the response on it (host). */
	public static void dispatch(StandardEndpointImpl aEndpoint, IRequest aRequest) throws NKFException {
		NKFRequestImpl request = (NKFRequestImpl)aRequest;
		NKFContextImpl context = new NKFContextImpl(aEndpoint, request, request.getRequestScope(), new ArrayList<IExpiry>());
		try {
			aEndpoint.onRequest(context);
		} catch (Exception e) {
			throw NKFException.wrap(e);
		}
		if (!context.mNoResponse)
			request.mResponse = context.mResponse != null ? context.mResponse : new NKFResponseImpl(null, context.mDependencies);
	}

	private static NKFResponseImpl issue(NKFRequestImpl aRequest) throws NKFException {
		IRequestScopeLevel scope = aRequest.getRequestScope();
		if (aRequest.getVerb() == INKFRequestReadOnly.VERB_META && aRequest.getIdentifier().isEmpty()) {
			NKFContextImpl context = new NKFContextImpl(null, aRequest, scope, new ArrayList<IExpiry>());
			context.createResponseFrom(scope.getSpace().getSpaceMeta(context));
			return context.mResponse;
		}
		for (IRequestScopeLevel level = scope; level != null; level = level.getParent()) {
			aRequest.mResolvedElementId = null;
			if (level.getSpace().resolve(aRequest, level) != null) {
				aRequest.setRequestScope(level);
				aRequest.mEndpoint.onAsyncRequest(aRequest);
				return transrept(aRequest.mResponse, aRequest.getRepresentationClass(), level);
			}
		}
		throw new NKFException("EX_REQUEST_RESOLUTION", aRequest.getIdentifier(), null);
	}

	/** A transreptor of a space in scope, else the host's own parsing. */
	private static NKFResponseImpl transrept(NKFResponseImpl aResponse, Class<?> aClass, IRequestScopeLevel aScope) throws NKFException {
		Object representation = aResponse.getRepresentation();
		if (representation == null || aClass.isInstance(representation))
			return aResponse;
		for (IRequestScopeLevel level = aScope; level != null; level = level.getParent())
			for (StandardEndpointImpl endpoint : level.getSpace().getEndpoints().values())
				if (endpoint instanceof StandardTransreptorImpl && ((StandardTransreptorImpl)endpoint).transrepts(representation, aClass)) {
					NKFRequestImpl request = new NKFRequestImpl("", aScope);
					request.setVerb(INKFRequestReadOnly.VERB_TRANSREPT);
					request.setRepresentationClass(aClass);
					request.setPrimary(representation);
					request.mPrimaryResponse = aResponse;
					dispatch(endpoint, request);
					request.mResponse.mDependencies.add(aResponse);
					return request.mResponse;
				}
		Object result;
		try {
			if (aClass.isAssignableFrom(Document.class))
				result = XMLUtils.parse(representation);
			else if (aClass.isAssignableFrom(HDSFactory.DOMNode.class))
				result = new HDSFactory.DOMNode(XMLUtils.parse(representation));
			else if (aClass.isAssignableFrom(ByteArrayRepresentation.class) && representation instanceof String)
				result = new ByteArrayRepresentation(((String)representation).getBytes(StandardCharsets.UTF_8), "UTF-8");
			else if (aClass.isAssignableFrom(ByteArrayRepresentation.class) && representation instanceof Document)
				result = XMLUtils.toXML((Document)representation, false, false, "UTF-8");
			else
				throw new IllegalArgumentException("no transreption");
		} catch (Exception e) {
			throw new NKFException("EX_TRANSREPT", representation.getClass().getName() + " to " + aClass.getName(), e);
		}
		NKFResponseImpl response = new NKFResponseImpl(result, new ArrayList<IExpiry>(List.of(aResponse)));
		response.setMimeType(aResponse.getMimeType());
		return response;
	}

	private static String format(String aKey, Object... aArgs) {
		StringBuilder text = new StringBuilder(String.valueOf(aKey));
		for (Object arg : aArgs)
			text.append(' ').append(arg);
		return text.toString();
	}

	public INKFRequestReadOnly getThisRequest() {
		return mRequest;
	}

	public INKFRequestReadOnly getRequestToResolve() {
		return mRequest;
	}

	public INKFKernelContext getKernelContext() {
		return this;
	}

	public INKFRequest createRequest(String aIdentifier) {
		return new NKFRequestImpl(aIdentifier, mScope);
	}

	public INKFRequest createRequestToEndpoint(String aEndpointId) {
		NKFRequestImpl request = new NKFRequestImpl(aEndpointId, mScope);
		request.mTarget = aEndpointId;
		return request;
	}

	public Object issueRequest(INKFRequest aRequest) throws NKFException {
		return issueRequestForResponse(aRequest).getRepresentation();
	}

	public INKFResponseReadOnly issueRequestForResponse(INKFRequest aRequest) throws NKFException {
		NKFRequestImpl request = (NKFRequestImpl)aRequest;
		String identifier = request.getIdentifier();
		boolean byValue = false;
		Object value = null;
		if (identifier.startsWith("arg:")) {
			Object[] argument = mRequest.getArgument(identifier.substring(4));
			if (argument == null)
				throw new NKFException("EX_ARGUMENT_MISSING", identifier, null);
			byValue = argument[1] == null;
			value = byValue ? argument[2] : argument[1];
		} else if (identifier.startsWith("param:")) {
			value = mEndpoint.getParameter(identifier.substring(6));
			byValue = !(value instanceof String);
		}
		if (value instanceof String && !byValue)
			request.mIdentifier = (String)value;
		NKFResponseImpl response = byValue ? transrept(new NKFResponseImpl(value, new ArrayList<IExpiry>()), request.getRepresentationClass(), mScope) : issue(request);
		mDependencies.add(response);
		return response;
	}

	public Object source(String aIdentifier, Class<?> aClass) throws NKFException {
		INKFRequest request = createRequest(aIdentifier);
		request.setRepresentationClass(aClass);
		return issueRequest(request);
	}

	public Object sourcePrimary(Class<?> aClass) throws NKFException {
		return sourcePrimaryForResponse(aClass).getRepresentation();
	}

	public INKFResponseReadOnly sourcePrimaryForResponse(Class<?> aClass) throws NKFException {
		NKFResponseImpl primary = mRequest.mPrimaryResponse;
		if (primary == null)
			primary = new NKFResponseImpl(mRequest.getPrimary(), new ArrayList<IExpiry>());
		NKFResponseImpl response = transrept(primary, aClass, mScope);
		mDependencies.add(response);
		return response;
	}

	public Object transrept(Object aRepresentation, Class<?> aClass) throws NKFException {
		return transrept(new NKFResponseImpl(aRepresentation, new ArrayList<IExpiry>()), aClass, mScope).getRepresentation();
	}

	public INKFResponse createResponseFrom(Object aRepresentation) {
		mResponse = new NKFResponseImpl(aRepresentation, mDependencies);
		if (aRepresentation instanceof NKFResponseReadOnlyImpl) {
			NKFResponseReadOnlyImpl from = (NKFResponseReadOnlyImpl)aRepresentation;
			mResponse.mRepresentation = from.getRepresentation();
			mResponse.setMimeType(from.getMimeType());
			mDependencies.add(from);
		}
		return mResponse;
	}

	public NKFException createFormattedException(String aId, String aMessageId, String aLocation, Throwable aCause, Object... aArgs) {
		return new NKFException(aId, format(aMessageId, aArgs), aCause);
	}

	public void logFormatted(int aLevel, String aId, Object... aArgs) {
		System.err.println("[" + aLevel + "] " + format(aId, aArgs));
	}

	public Object getParamValue(String aName) {
		return mEndpoint.getParameter(aName);
	}

	public void setNoResponse() {
		mNoResponse = true;
	}

	public INKFResponse createResolutionResponse(IStandardEndpoint aEndpoint, String aElementId) {
		mRequest.mEndpoint = aEndpoint;
		mRequest.mResolvedElementId = aElementId;
		Object grammar = ((StandardEndpointImpl)aEndpoint).getParameter("grammar");
		List<Object[]> arguments = MetadataUtils.parse(grammar, mRequest.getIdentifier());
		mRequest.mGrammarArguments = arguments != null ? arguments : new ArrayList<Object[]>();
		return new NKFResponseImpl(null, new ArrayList<IExpiry>());
	}

	public void declareDependency(INKFExpiryFunction aFunction, int aCost) {
		mDependencies.add(aFunction);
	}

	public void declareDependency(INKFResponseReadOnly aResponse) {
		mDependencies.add((IExpiry)aResponse);
	}

	public IRequestScopeLevel getRequestScope() {
		return mScope;
	}

	public IKernel getKernel() {
		return mScope.getSpace().getKernel();
	}

	public IRequest getThisKernelRequest() {
		return mRequest;
	}
}
