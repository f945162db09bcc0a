// Stand-in for the host kernel: loads classes for a request scope, here from the stand-in's own classpath.
package org.dorvitor.layer0.util;

import org.dorvitor.request.IRequestScopeLevel;

public class RequestScopeClassLoader extends ClassLoader {
	public RequestScopeClassLoader(IRequestScopeLevel aScope) {
		super(RequestScopeClassLoader.class.getClassLoader());
	}
}
