package org.dorvitor.layer1.endpoint;

import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.dorvitor.layer0.representation.WrappedThrowable;
import org.dorvitor.module.standard.endpoint.TransparentOverlayImpl;

/**
 * Endpoint that overlays the delegate space
 * with an exception handler.
 * 
 * Requests are proxied to the delegate and if the 
 * response is in exception this is caught by the handler.
 * The handler configuration is then looked-up
 * from the resource res:/etc/ExceptionHandlerConfig.xml
 * and if there is a handler matching the deepest exception id
 * (or a "default" handler) the request is delegated to its
 * target rather than the exception returned.

 * If there is no recognised handler available then the 
 * original exception is rethrown.
 *
 */
public class ExceptionHandlerOverlay extends TransparentOverlayImpl
	{

	public static final String EXCEPTION_HANDLER_CONFIG = "res:/etc/ExceptionHandlerConfig.xml";
	
	public ExceptionHandlerOverlay() throws Exception
		{
		declareThreadSafe();
		declareUnhandledExceptionsExpired(false);
		}
	
	public void onRequest(final String aID, INKFRequestContext context) throws Exception
		{
		try 
			{
			// The request is sent into the delegate space, and its response, exception aside, is
			// passed back unchanged.
			INKFRequest subReq = context.getThisRequest().getIssuableClone();
			subReq.injectRequestScope(getDelegateSpace());
			INKFResponseReadOnly<?> resp = context.issueRequestForResponse(subReq);
			context.createResponseFrom(resp);
			} 
		catch(NKFException e) 
			{
			// Handler config is sourced from the delegate space each time an exception is caught.
			INKFRequest req = context.createRequest(EXCEPTION_HANDLER_CONFIG);
			req.injectRequestScope(getDelegateSpace());
			req.setRepresentationClass(IHDSNode.class);
			IHDSNode config = (IHDSNode)context.issueRequest(req);
			String id = e.getDeepestId();
			
			IHDSNodeList nl = config.getNodes("config/exceptionHandler");
			INKFResponseReadOnly handledResponse = null;
			// Handlers are checked in document order, and the first whose id equals the deepest id
			// or "default" wins. A "default" entry placed before a specific one therefore shadows
			// it.
			for(int i=0;i<nl.size();i++)
				{
	            IHDSNode n = nl.get(i);
				// Every exceptionHandler entry needs an id, because it is compared directly.
				String testid = (String)n.getFirstValue("id");
				if(testid.equals(id) || testid.equals("default")) {
					req = context.createRequestToEndpoint((String)n.getFirstValue("target"));
					// The handler receives the failed request, the wrapped exception and its own
					// config node.
					req.addArgumentByValue("failedRequest", context.getThisRequest());
					req.addArgumentByValue("exception", new WrappedThrowable(e));
					req.addArgumentByValue("handler", n);
					req.injectRequestScope(getDelegateSpace());
					handledResponse = context.issueRequestForResponse(req);
					break;
				}
			}
			
			if(handledResponse != null) {
				context.createResponseFrom(handledResponse);
				return;
			} 
			// When no handler matches, the original exception is rethrown. Failures inside the
			// config fetch or inside the handler propagate instead.
			throw e;
		}
	}
}
