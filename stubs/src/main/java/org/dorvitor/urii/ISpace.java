// Stand-in for the host kernel: a space of endpoints that requests resolve in.
package org.dorvitor.urii;

import java.util.Map;

import org.dorvitor.container.IKernel;
import org.dorvitor.layer0.meta.ISpaceMeta;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.module.standard.endpoint.StandardEndpointImpl;
import org.dorvitor.request.IRequestScopeLevel;

public interface ISpace {
	IKernel getKernel();

	/** The endpoints by id, in the order added. */
	Map<String, StandardEndpointImpl> getEndpoints();

	/**
	 * Finds the endpoint for the request without dispatching it: records it on the request and
	 * returns the resolved element id, or null when nothing here answers.
	 */
	String resolve(INKFRequestReadOnly aRequest, IRequestScopeLevel aLevel) throws NKFException;

	/** The elements of each endpoint; the dependencies that getParts declares go to the context. */
	ISpaceMeta getSpaceMeta(INKFRequestContext aContext) throws NKFException;
}
