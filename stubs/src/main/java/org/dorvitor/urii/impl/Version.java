// Stand-in for the host kernel: a version of dotted numbers.
package org.dorvitor.urii.impl;

public class Version implements Comparable<Version> {
	private final String mText;
	private final int[] mParts;

	public Version(String aText) {
		mText = aText;
		String[] parts = aText.split("\\.");
		mParts = new int[parts.length];
		for (int i = 0; i < parts.length; i++)
			mParts[i] = Integer.parseInt(parts[i]);
	}

	public int compareTo(Version aOther) {
		for (int i = 0; i < Math.max(mParts.length, aOther.mParts.length); i++) {
			int a = i < mParts.length ? mParts[i] : 0, b = i < aOther.mParts.length ? aOther.mParts[i] : 0;
			if (a != b)
				return Integer.compare(a, b);
		}
		return 0;
	}

	public String toString() {
		return mText;
	}
}
