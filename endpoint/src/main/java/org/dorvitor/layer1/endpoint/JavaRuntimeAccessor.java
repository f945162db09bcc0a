/*
 * Loads endpoint classes named by the class argument and forwards requests to them. Each loaded
 * class is instantiated, given a grammar of active:java with varargs, commissioned into this
 * accessor's space and cached by class name. Because the accessor registers as a space listener
 * while commissioned, any space change empties the cache, so the next request loads and
 * commissions the class again.
 */
package org.dorvitor.layer1.endpoint;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.dorvitor.container.IKernel;
import org.dorvitor.container.ISpaceListener;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;
import org.dorvitor.layer0.util.RequestScopeClassLoader;
import org.dorvitor.layer0.util.XMLUtils;
import org.dorvitor.module.standard.endpoint.IStandardEndpoint;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.urii.ISpace;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Accessor implementation that declares an active:java grammar for use with
 * <code>
 *   &lt;active&gt;
 *      &lt;identifier&gt;active:java&lt;/identifier&gt;
 *      &lt;varargs/&gt;
 *   &lt;/active&gt;
 * </code>
 */
public class JavaRuntimeAccessor extends StandardAccessorImpl implements ISpaceListener
	{
	private Element mGrammar;
	/**
	 * A concurrent map, since the accessor is declared thread safe and requests may read and fill
	 * it at the same time.
	 */
	private Map<String, CachedEndpoint> mEndpointCache = new ConcurrentHashMap<String, CachedEndpoint>();

	public JavaRuntimeAccessor() throws ParserConfigurationException
		{
		declareThreadSafe();
		Document d = XMLUtils.newDocument();
		Element grammar = d.createElement("grammar");
		d.appendChild(grammar);
		Element active = d.createElement("active");
		grammar.appendChild(active);
		Element identifier = d.createElement("identifier");
		XMLUtils.setText(identifier, "active:java");
		active.appendChild(identifier);
		Element varargs = d.createElement("varargs");
		active.appendChild(varargs);
		mGrammar = grammar;
		}

	@Override
	public void onCommissionEndpoint(IKernel aKernel, ISpace aSpace) throws Exception
		{
		super.onCommissionEndpoint(aKernel, aSpace);
		// Registration is undone in onDecommissionEndpoint, before the superclass decommission
		// runs.
		aKernel.addSpaceListener(this);
		}

	@Override
	public void onDecommissionEndpoint() throws Exception
		{
		getKernel().removeSpaceListener(this);
		super.onDecommissionEndpoint();
		}

	public void spaceChanged()
		{
		mEndpointCache.clear();
		}

	public void onRequest(INKFRequestContext aContext) throws Exception
		{
		// META requests are answered by this accessor; every other verb goes to the loaded
		// endpoint.
		if (aContext.getThisRequest().getVerb() == INKFRequestReadOnly.VERB_META)
			{
			super.onMeta(aContext);
			}
		else
			{
			String className = aContext.getThisRequest().getArgumentValue("class");
			CachedEndpoint ce = mEndpointCache.get(className);
			IStandardEndpoint ep;
			if (ce != null)
				{
				ep = ce.getEndpoint();
				}
			else
				{
				// Classes resolve through the request scope, while the cache key is the class name
				// alone.
				RequestScopeClassLoader cl = new RequestScopeClassLoader(aContext.getKernelContext().getThisKernelRequest().getRequestScope());
				Class endpointClass = cl.loadClass(className);
				try
					{
					// newInstance needs an accessible no-arg constructor; a class that is not an
					// IStandardEndpoint fails the cast and is reported as a formatted exception.
					ep = (IStandardEndpoint) endpointClass.newInstance();
					}
				catch (ClassCastException e)
					{
					throw aContext.createFormattedException("EX_JAVA_NOT_ACCESSOR","MSG_JAVA_NOT_ACCESSOR", null, null, endpointClass.getName());
					}
				ep.setParameterRaw("grammar", mGrammar, getKernel());
				ep.onCommissionEndpoint(aContext.getKernelContext().getKernel(), getSpace());
				ce = new CachedEndpoint(ep);
				mEndpointCache.put(className, ce);
				}

			// This context sends no response of its own; the original kernel request is passed on
			// to the endpoint's onAsyncRequest.
			aContext.setNoResponse();
			ep.onAsyncRequest(aContext.getKernelContext().getThisKernelRequest());
			}
		}

	private static class CachedEndpoint
		{
		private IStandardEndpoint mEndpoint;

		public CachedEndpoint(IStandardEndpoint aEndpoint)
			{
			mEndpoint = aEndpoint;
			}

		public IStandardEndpoint getEndpoint()
			{
			return mEndpoint;
			}
		}
	}
