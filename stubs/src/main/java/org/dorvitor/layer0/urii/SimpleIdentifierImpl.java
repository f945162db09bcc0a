// Stand-in for the host kernel: an identifier, equal by its text.
package org.dorvitor.layer0.urii;

import org.dorvitor.urii.IIdentifier;

public class SimpleIdentifierImpl implements IIdentifier {
	private final String mText;

	public SimpleIdentifierImpl(String aText) {
		mText = aText;
	}

	public boolean equals(Object aOther) {
		return aOther instanceof SimpleIdentifierImpl && mText.equals(((SimpleIdentifierImpl)aOther).mText);
	}

	public int hashCode() {
		return mText.hashCode();
	}

	public String toString() {
		return mText;
	}
}
