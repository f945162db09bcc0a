// Stand-in for the host kernel: expired once invalidated.
package org.dorvitor.layer0.util;

import org.dorvitor.layer0.nkf.INKFExpiryFunction;

public class GoldenThreadExpiryFunction implements INKFExpiryFunction {
	private final String mName;
	private volatile boolean mInvalid;

	public GoldenThreadExpiryFunction(String aName) {
		mName = aName;
	}

	public void invalidate() {
		mInvalid = true;
	}

	public boolean isExpired(long aNow) {
		return mInvalid;
	}

	public String toString() {
		return mName;
	}
}
