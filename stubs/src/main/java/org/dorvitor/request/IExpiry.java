// Stand-in for the host kernel: tells whether something has expired.
package org.dorvitor.request;

public interface IExpiry {
	boolean isExpired(long aNow);
}
