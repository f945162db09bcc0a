// Stand-in for the host kernel: a response as the endpoint that makes it sets it.
package org.dorvitor.layer0.nkf;

public interface INKFResponse extends INKFResponseReadOnly<Object> {
	void setMimeType(String aMimeType);

	/** 0: always expired; none set: expired when a dependency is. */
	void setExpiry(int aType);

	/** 1: expired after the time. */
	void setExpiry(int aType, long aTime);

	/** 6: expired when the function says so; 7: that, or when a dependency is. */
	void setExpiry(int aType, INKFExpiryFunction aFunction);

	void setNoCache();
}
