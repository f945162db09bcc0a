// Stand-in for the host kernel: expired once a file's last-modified time or existence changed.
package org.dorvitor.layer0.urii;

import java.io.File;

import org.dorvitor.layer0.nkf.INKFExpiryFunction;

public class FileExpiry implements INKFExpiryFunction {
	private final File mFile;
	private final long mLastModified;
	private final long mPollPeriod;
	private long mNextCheck;
	private volatile boolean mExpired;

	/** The file is checked at most once a poll period. */
	public FileExpiry(File aFile, long aPollPeriod) {
		mFile = aFile;
		mLastModified = aFile.exists() ? aFile.lastModified() : -1;
		mPollPeriod = aPollPeriod;
	}

	public boolean isExpired(long aNow) {
		if (!mExpired && aNow >= mNextCheck) {
			mNextCheck = aNow + mPollPeriod;
			mExpired = (mFile.exists() ? mFile.lastModified() : -1) != mLastModified;
		}
		return mExpired;
	}
}
