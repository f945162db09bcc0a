// Stand-in for the host kernel: a request, its arguments and where it resolved.
package org.dorvitor.layer0.nkf.impl;

import java.util.ArrayList;
import java.util.List;

import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.module.standard.endpoint.IStandardEndpoint;
import org.dorvitor.request.IRequest;
import org.dorvitor.request.IRequestScopeLevel;
import org.dorvitor.request.impl.RequestScopeLevelImpl;
import org.dorvitor.urii.ISpace;

public class NKFRequestImpl implements INKFRequest, IRequest {
	String mIdentifier;
	private int mVerb = VERB_SOURCE;
	private Class<?> mRepresentationClass = Object.class;
	private Object mPrimary;
	private IRequestScopeLevel mScope;
	/** Each argument is {name, identifier, value}; one passed by value has no identifier. */
	private final List<Object[]> mArguments = new ArrayList<Object[]>();
	/** The arguments that the grammar of the resolved endpoint read from the identifier. */
	List<Object[]> mGrammarArguments = new ArrayList<Object[]>();
	/** The endpoint that createRequestToEndpoint named. */
	String mTarget;
	IStandardEndpoint mEndpoint;
	String mResolvedElementId;
	NKFResponseImpl mResponse;
	/** For a TRANSREPT request, the response whose representation is the primary. */
	NKFResponseImpl mPrimaryResponse;

	public NKFRequestImpl(String aIdentifier, IRequestScopeLevel aScope) {
		mIdentifier = aIdentifier;
		mScope = aScope;
	}

	/** The endpoint id the request is made to, or null (host). */
	public String getTarget() {
		return mTarget;
	}

	Object[] getArgument(String aName) {
		for (int i = 0; i < getArgumentCount(); i++)
			if (getArgumentName(i).equals(aName))
				return getArgument(i);
		return null;
	}

	private Object[] getArgument(int aIndex) {
		int grammarCount = mGrammarArguments.size();
		return aIndex < grammarCount ? mGrammarArguments.get(aIndex) : mArguments.get(aIndex - grammarCount);
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public int getVerb() {
		return mVerb;
	}

	public Class<?> getRepresentationClass() {
		return mRepresentationClass;
	}

	public Object getPrimary() {
		return mPrimary;
	}

	public String getArgumentValue(String aName) {
		Object[] argument = getArgument(aName);
		return argument == null ? null : (String)argument[1];
	}

	public String getArgumentValue(int aIndex) {
		return (String)getArgument(aIndex)[1];
	}

	public String getArgumentName(int aIndex) {
		return (String)getArgument(aIndex)[0];
	}

	public int getArgumentCount() {
		return mGrammarArguments.size() + mArguments.size();
	}

	public boolean argumentExists(String aName) {
		return getArgument(aName) != null;
	}

	public String getResolvedElementId() {
		return mResolvedElementId;
	}

	public INKFRequest getIssuableClone() {
		NKFRequestImpl clone = new NKFRequestImpl(mIdentifier, mScope);
		clone.mVerb = mVerb;
		clone.mRepresentationClass = mRepresentationClass;
		clone.mPrimary = mPrimary;
		clone.mArguments.addAll(mArguments);
		clone.mTarget = mTarget;
		return clone;
	}

	public IRequestScopeLevel getRequestScope() {
		return mScope;
	}

	public void setVerb(int aVerb) {
		mVerb = aVerb;
	}

	public void setRepresentationClass(Class<?> aClass) {
		mRepresentationClass = aClass;
	}

	public void setRequestScope(IRequestScopeLevel aScope) {
		mScope = aScope;
	}

	public void injectRequestScope(ISpace aSpace) {
		mScope = new RequestScopeLevelImpl(aSpace, mScope);
	}

	public void addArgument(String aName, String aIdentifier) {
		mArguments.add(new Object[] { aName, aIdentifier, null });
	}

	public void addArgumentByValue(String aName, Object aValue) {
		mArguments.add(new Object[] { aName, null, aValue });
	}

	public void setPrimary(Object aPrimary) {
		mPrimary = aPrimary;
	}
}
