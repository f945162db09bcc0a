// Stand-in for the host kernel: a response and when it expires.
package org.dorvitor.layer0.nkf.impl;

import java.util.List;

import org.dorvitor.layer0.nkf.INKFExpiryFunction;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.request.IExpiry;

public class NKFResponseReadOnlyImpl implements INKFResponseReadOnly<Object>, IExpiry {
	protected Object mRepresentation;
	protected String mMimeType = "content/unknown";
	/** -1 while none is set. */
	protected int mExpiryType = -1;
	protected long mExpiryTime;
	protected INKFExpiryFunction mExpiryFunction;
	protected final List<IExpiry> mDependencies;

	public NKFResponseReadOnlyImpl(Object aRepresentation, List<IExpiry> aDependencies) {
		mRepresentation = aRepresentation;
		mDependencies = aDependencies;
	}

	public Object getRepresentation() {
		return mRepresentation;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public boolean isExpired() {
		return isExpired(System.currentTimeMillis());
	}

	public boolean isExpired(long aNow) {
		if (mExpiryType == 0 || mExpiryType == 1 && aNow > mExpiryTime || mExpiryType >= 6 && mExpiryFunction.isExpired(aNow))
			return true;
		if (mExpiryType == 7 || mExpiryType == -1)
			for (IExpiry dependency : mDependencies)
				if (dependency.isExpired(aNow))
					return true;
		return false;
	}

	public NKFResponseReadOnlyImpl getMeta() {
		return this;
	}

	public IExpiry getExpiry() {
		return this;
	}
}
