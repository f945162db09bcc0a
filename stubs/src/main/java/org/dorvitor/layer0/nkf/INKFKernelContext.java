// Stand-in for the host kernel: the kernel's view of a request being handled.
package org.dorvitor.layer0.nkf;

import org.dorvitor.container.IKernel;
import org.dorvitor.request.IRequest;
import org.dorvitor.request.IRequestScopeLevel;

public interface INKFKernelContext {
	void declareDependency(INKFExpiryFunction aFunction, int aCost);

	void declareDependency(INKFResponseReadOnly aResponse);

	IRequestScopeLevel getRequestScope();

	IKernel getKernel();

	IRequest getThisKernelRequest();
}
