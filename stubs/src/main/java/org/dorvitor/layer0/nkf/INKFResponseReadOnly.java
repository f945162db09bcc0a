// Stand-in for the host kernel: a response as its receiver reads it.
package org.dorvitor.layer0.nkf;

public interface INKFResponseReadOnly<T> {
	T getRepresentation();

	String getMimeType();

	boolean isExpired();
}
