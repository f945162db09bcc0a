// Stand-in for the host kernel: a response that an endpoint makes.
package org.dorvitor.layer0.nkf.impl;

import java.util.List;

import org.dorvitor.layer0.nkf.INKFExpiryFunction;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.request.IExpiry;

public class NKFResponseImpl extends NKFResponseReadOnlyImpl implements INKFResponse {
	private boolean mNoCache;

	public NKFResponseImpl(Object aRepresentation, List<IExpiry> aDependencies) {
		super(aRepresentation, aDependencies);
	}

	public void setMimeType(String aMimeType) {
		mMimeType = aMimeType;
	}

	public void setExpiry(int aType) {
		mExpiryType = aType;
	}

	public void setExpiry(int aType, long aTime) {
		mExpiryType = aType;
		mExpiryTime = aTime;
	}

	public void setExpiry(int aType, INKFExpiryFunction aFunction) {
		mExpiryType = aType;
		mExpiryFunction = aFunction;
	}

	public void setNoCache() {
		mNoCache = true;
	}
}
