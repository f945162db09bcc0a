/*
 * Builds a "config" HDS document listing the spaces whose connection type equals this endpoint's
 * "type" parameter, found by asking active:spaceAggregateHDS about every space outside the current
 * request's scope chain. postCommission may read a kernel-configured initialisation delay and
 * start a thread that waits for it. While the delay runs, onSource returns an empty config whose
 * expiry is tied to a golden-thread function. When the thread ends the delay, it invalidates that
 * function and clears mExpiry, so cached empty answers expire and the next request does the real
 * discovery.
 */
package org.dorvitor.layer1.endpoint;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.dorvitor.layer0.nkf.INKFExpiryFunction;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.IHDSNodeList;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.layer0.representation.impl.HDSPredicateFactory;
import org.dorvitor.layer0.util.GoldenThreadExpiryFunction;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.request.IRequestScopeLevel;
import org.dorvitor.urii.ISpace;

public class SimpleImportDiscoveryAccessor extends StandardAccessorImpl
	{
	private GoldenThreadExpiryFunction mExpiry;
	private long mInitDelay;
	private String mType;

	public SimpleImportDiscoveryAccessor()
		{
		declareThreadSafe();
		}
	

	public void postCommission(final INKFRequestContext aContext) throws Exception
		{
		try{
			// If the configuration lookup throws, the exception is swallowed and mInitDelay stays
			// 0, so no delay applies.
			mInitDelay = aContext.getKernelContext().getKernel().getConfiguration().getLong("dorvitor.simpleimportdiscovery.init.delay");
		}catch(Exception e) {}
		mType = (String)aContext.getParamValue("type");
		// With a zero or negative delay mExpiry stays null, and onSource discovers imports from
		// the first request.
		if(mInitDelay > 0)
			{
			mExpiry = new GoldenThreadExpiryFunction("SID delay");
			
			//release the delay expiry once the configured initialisation delay has passed
			Thread t = new Thread()
				{
				public void run()
					{
					try{Thread.sleep(mInitDelay);}catch(Exception e){}
					System.out.println("Activating Delayed SimpleDynamicImport "+mType);
					// Invalidating first expires every response that carried this function;
					// nulling afterwards sends later onSource calls down the discovery path.
					mExpiry.invalidate();
					mExpiry = null;
					} 
				};
			t.start();
			}
		}
	
	public void onSource(INKFRequestContext aContext) throws NKFException
		{
		// The field is read once into a local because the delay thread may null it between the
		// check and the use below.
		INKFExpiryFunction expiry = mExpiry;
		
		if(expiry == null)
			{
			//get the pattern for distinguishing this space type
			String type = (String)getParameter("type");
			
			String uri = (String)getParameter("uri");
		
			// Each space on the scope chain, walked parent by parent, goes into the exclusions
			// set, and the aggregator skips querying those spaces.
			Set<ISpace> superStack = new HashSet<ISpace>();
			
			IRequestScopeLevel scope = aContext.getKernelContext().getThisKernelRequest().getRequestScope();
		
			while(scope != null)
				{
				ISpace s = scope.getSpace();
				superStack.add(s);
				scope = scope.getParent();
				}
			
			aContext.logFormatted(3, "LOG_DYNAMIC_IMPORT_TYPE", uri, type);
			
			//Now get the available spaces
			INKFRequest req = aContext.createRequest("active:spaceAggregateHDS");
			req.addArgument("uri", uri);
			req.addArgumentByValue("exclusions", superStack);
			//fetch an HDS document of all spaces
			req.setRepresentationClass(IHDSNode.class);
			IHDSNode n = (IHDSNode)aContext.issueRequest(req);
			
			//only consider spaces with a connection element
			IHDSNodeList nl = n.getNodes("/spaces/space").filter(HDSPredicateFactory.hasChild("connection"));
	
			//Now find the ones that match
			//build a doc arranged by type
			HDSBuilder b = new HDSBuilder();
			
			boolean importFound = false;
			
			b.pushNode("config");
			Iterator<IHDSNode> it = nl.iterator();
			while(it.hasNext())
				{
				IHDSNode m = it.next();
				// The inner loop breaks at the first matching type, so a space with several
				// matching connection types is added only once.
				nl = m.getNodes("connection/type");
				Iterator<IHDSNode> it2 = nl.iterator();
				while(it2.hasNext())
					{
					IHDSNode m2 = it2.next();
					String t = m2.getValue().toString();
					if(type.equals(t))
						{
						String id = (String)m.getFirstValue("id");
						String version = (String)m.getFirstValue("version");
						aContext.logFormatted(3, "LOG_DYNAMIC_IMPORT", id, version);
						b.pushNode("space");
						b.addNode("uri", id);
						b.addNode("version", version);
						b.popNode();
						importFound = true;
						break;
						}
					}
				}
			
			// A missing match is logged at level 4, and an empty config is still returned.
			if(!importFound)
				{
				aContext.logFormatted(4, "LOG_DYNAMIC_IMPORT_TYPE_NOT_FOUND", uri, type);
				}
			
			aContext.createResponseFrom(b.getRoot());
			}
		else
			{
			HDSBuilder b = new HDSBuilder();
			b.pushNode("config");
			// This empty config stays valid until the delay thread invalidates the expiry
			// function.
			aContext.createResponseFrom(b.getRoot()).setExpiry(6, expiry);
			}
		}
	
	
	}
