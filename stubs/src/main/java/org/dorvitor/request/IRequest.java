// Stand-in for the host kernel: a request as the kernel holds it.
package org.dorvitor.request;

public interface IRequest {
	IRequestScopeLevel getRequestScope();
}
