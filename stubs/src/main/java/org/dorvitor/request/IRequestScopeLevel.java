// Stand-in for the host kernel: one space of a request's scope, innermost first.
package org.dorvitor.request;

import org.dorvitor.urii.ISpace;

public interface IRequestScopeLevel {
	ISpace getSpace();

	IRequestScopeLevel getParent();
}
