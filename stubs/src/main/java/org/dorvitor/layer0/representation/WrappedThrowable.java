// Stand-in for the host kernel: a throwable carried as a representation.
package org.dorvitor.layer0.representation;

public class WrappedThrowable {
	private final Throwable mThrowable;

	public WrappedThrowable(Throwable aThrowable) {
		mThrowable = aThrowable;
	}

	public String toString() {
		return mThrowable.toString();
	}
}
