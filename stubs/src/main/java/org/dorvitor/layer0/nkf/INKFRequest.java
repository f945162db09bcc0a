// Stand-in for the host kernel: a request that an endpoint builds and issues.
package org.dorvitor.layer0.nkf;

import org.dorvitor.request.IRequestScopeLevel;
import org.dorvitor.urii.ISpace;

public interface INKFRequest extends INKFRequestReadOnly {
	void setVerb(int aVerb);

	void setRepresentationClass(Class<?> aClass);

	void setRequestScope(IRequestScopeLevel aScope);

	/** Puts the space on top of the request's scope. */
	void injectRequestScope(ISpace aSpace);

	void addArgument(String aName, String aIdentifier);

	void addArgumentByValue(String aName, Object aValue);

	void setPrimary(Object aPrimary);
}
