// Stand-in for the host kernel: a failed request, with an id.
package org.dorvitor.layer0.nkf;

public class NKFException extends Exception {
	private final String mId;

	public NKFException(String aId, String aMessage, Throwable aCause) {
		super(aMessage == null ? aId : aId + ": " + aMessage, aCause);
		mId = aId;
	}

	/** An NKFException as it is; any other is wrapped in one whose id is its class name. */
	public static NKFException wrap(Exception aException) {
		return aException instanceof NKFException ? (NKFException)aException : new NKFException(aException.getClass().getName(), aException.getMessage(), aException);
	}

	public String getId() {
		return mId;
	}

	/** The id of the innermost NKFException among the causes. */
	public String getDeepestId() {
		String id = mId;
		for (Throwable t = getCause(); t != null; t = t.getCause())
			if (t instanceof NKFException)
				id = ((NKFException)t).getId();
		return id;
	}
}
