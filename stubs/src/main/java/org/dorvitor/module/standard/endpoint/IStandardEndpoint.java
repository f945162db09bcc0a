// Stand-in for the host kernel: an endpoint as the kernel commissions and calls it.
package org.dorvitor.module.standard.endpoint;

import org.dorvitor.container.IKernel;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.request.IRequest;
import org.dorvitor.urii.ISpace;

public interface IStandardEndpoint {
	void setParameterRaw(String aName, Object aValue, IKernel aKernel);

	void onCommissionEndpoint(IKernel aKernel, ISpace aSpace) throws Exception;

	/** Handles the request and stores its response on it. */
	void onAsyncRequest(IRequest aRequest) throws NKFException;
}
