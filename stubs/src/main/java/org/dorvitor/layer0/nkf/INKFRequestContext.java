// Stand-in for the host kernel: what an endpoint handling a request may do.
package org.dorvitor.layer0.nkf;

public interface INKFRequestContext {
	INKFRequestReadOnly getThisRequest();

	INKFKernelContext getKernelContext();

	INKFRequest createRequest(String aIdentifier);

	INKFRequest createRequestToEndpoint(String aEndpointId);

	Object issueRequest(INKFRequest aRequest) throws NKFException;

	INKFResponseReadOnly issueRequestForResponse(INKFRequest aRequest) throws NKFException;

	/** "arg:NAME" is the argument and "param:NAME" the endpoint's parameter. */
	Object source(String aIdentifier, Class<?> aClass) throws NKFException;

	Object sourcePrimary(Class<?> aClass) throws NKFException;

	INKFResponseReadOnly sourcePrimaryForResponse(Class<?> aClass) throws NKFException;

	Object transrept(Object aRepresentation, Class<?> aClass) throws NKFException;

	/** A response given is copied, and the new one expires with it. */
	INKFResponse createResponseFrom(Object aRepresentation);

	NKFException createFormattedException(String aId, String aMessageId, String aLocation, Throwable aCause, Object... aArgs);

	void logFormatted(int aLevel, String aId, Object... aArgs);

	Object getParamValue(String aName);

	void setNoResponse();
}
