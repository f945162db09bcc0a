/*
 * Tracks named dependency threads in one shared GoldenThreadGroup and exposes two active types
 * through onSource. onAttach turns each id argument into an expiry function from the group and
 * sets it, or an ExpiryUnion of them, on a non-cacheable response; onCut tells the group to cut
 * each named id. The group lives as long as the accessor, so attach and cut requests from
 * different callers meet in it.
 */
package org.dorvitor.layer1.endpoint;

import java.util.ArrayList;
import java.util.List;

import org.dorvitor.layer0.nkf.INKFExpiryFunction;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.layer1.util.GoldenThreadGroup;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;

/**
 * Manages a collection of golden threads. 
 * <br/>
 * Golden threads are virtual dependency tracking entities, identified by id. Attaching
 * one or more threads makes the response depend on them; cutting a thread expires every
 * response attached to it.
 */
public class GoldenThreadAccessor extends StandardAccessorImpl
	{
	private static final String ARG_ID = "id";

	/**
	 * Shared by all requests; the accessor declares itself thread safe.
	 */
	private GoldenThreadGroup mGroup;
	
	public GoldenThreadAccessor()
		{
		declareThreadSafe();
		mGroup = new GoldenThreadGroup();
		}

	public void onSource(INKFRequestContext aContext) throws Exception
		{
		String activeType = aContext.getThisRequest().getArgumentValue("activeType");
		// Any other activeType gets no response from this method.
		if (activeType.equals("attachGoldenThread"))
			{
			onAttach(aContext);
			}
		else if (activeType.equals("cutGoldenThread"))
			{
			onCut(aContext);
			}
		}

	public void onAttach(INKFRequestContext aContext) throws Exception
		{
		INKFResponse response = aContext.createResponseFrom(null);
		response.setNoCache();
		INKFRequestReadOnly thisReq = aContext.getThisRequest();
		List<INKFExpiryFunction> threads = new ArrayList<INKFExpiryFunction>();
		for (int i = 0; i < thisReq.getArgumentCount(); i++)
			{
			String argName = thisReq.getArgumentName(i);
			if (argName.equals(ARG_ID))
				{
				String threadId = thisReq.getArgumentValue(i);
				INKFExpiryFunction goldenThread = mGroup.attach(threadId);
				threads.add(goldenThread);
				}
			}
		// A single id is used directly; zero or several are wrapped, and a union of zero elements
		// never reports expiry.
		if (threads.size() == 1)
			{
			response.setExpiry(7, threads.get(0));
			}
		else
			{
			response.setExpiry(7, new ExpiryUnion(threads));
			}
		}

	public void onCut(INKFRequestContext aContext) throws Exception
		{
		INKFRequestReadOnly thisReq = aContext.getThisRequest();
		// Every id argument is cut, in argument order.
		for (int i = 0; i < thisReq.getArgumentCount(); i++)
			{
			String argName = thisReq.getArgumentName(i);
			if (argName.equals(ARG_ID))
				{
				String threadId = thisReq.getArgumentValue(i);
				mGroup.cut(threadId);
				}
			}
		INKFResponse resp = aContext.createResponseFrom(null);
		resp.setNoCache();
		}

	private static class ExpiryUnion implements INKFExpiryFunction
		{
		private INKFExpiryFunction[] mElements;
		public ExpiryUnion(List<INKFExpiryFunction> aElements)
			{
			mElements = new INKFExpiryFunction[aElements.size()];
			mElements =  aElements.toArray(mElements);
			}
		/**
		 * Expired as soon as any element is expired; the loop stops at the first one found.
		 */
		public boolean isExpired(long aNow)
			{
			for (INKFExpiryFunction expiry : mElements)
				{
				if (expiry.isExpired(aNow))
					return true;
				}
			return false;
			}
		@Override
		public String toString()
			{
			// Joins the elements' strings with a comma and space, so two threads a and b give a,
			// b.
			StringBuilder sb = new StringBuilder(64);
			for (int i = 0; i < mElements.length; i++)
				{
				if (i != 0)
					sb.append(", ");
				sb.append(mElements[i].toString());
				}
			return sb.toString();
			}
		}
	}
