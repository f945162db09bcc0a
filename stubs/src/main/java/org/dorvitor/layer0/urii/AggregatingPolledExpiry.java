// Stand-in for the host kernel: expired once any expiry of its list is.
package org.dorvitor.layer0.urii;

import java.util.List;

import org.dorvitor.layer0.nkf.INKFExpiryFunction;
import org.dorvitor.request.IExpiry;

public class AggregatingPolledExpiry implements INKFExpiryFunction {
	private final List<IExpiry> mExpiries;
	private final long mPollPeriod;
	private final String mDebug;
	private long mNextCheck;
	private volatile boolean mExpired;

	/** The list is checked at most once a poll period. */
	public AggregatingPolledExpiry(List<IExpiry> aExpiries, long aPollPeriod, String aDebug) {
		mExpiries = aExpiries;
		mPollPeriod = aPollPeriod;
		mDebug = aDebug;
	}

	public boolean isExpired(long aNow) {
		if (!mExpired && aNow >= mNextCheck) {
			mNextCheck = aNow + mPollPeriod;
			mExpired = mExpiries.stream().anyMatch(e -> e.isExpired(aNow));
		}
		return mExpired;
	}

	public String toString() {
		return mDebug;
	}
}
