// Stand-in for the host kernel: a space of endpoints, each under an id, in the order added.
package org.dorvitor.container;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.dorvitor.layer0.meta.ISpaceElements;
import org.dorvitor.layer0.meta.ISpaceMeta;
import org.dorvitor.layer0.meta.impl.MetadataUtils;
import org.dorvitor.layer0.meta.impl.SpaceElementsImpl;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.nkf.impl.NKFContextImpl;
import org.dorvitor.layer0.nkf.impl.NKFRequestImpl;
import org.dorvitor.layer0.urii.SimpleIdentifierImpl;
import org.dorvitor.layer0.util.TupleList;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.module.standard.endpoint.StandardEndpointImpl;
import org.dorvitor.request.IExpiry;
import org.dorvitor.request.IRequestScopeLevel;
import org.dorvitor.request.impl.RequestScopeLevelImpl;
import org.dorvitor.urii.IIdentifier;
import org.dorvitor.urii.ISpaceWithIdentity;
import org.dorvitor.urii.impl.Version;

public class Space implements ISpaceWithIdentity {
	private final Kernel mKernel;
	private final IIdentifier mIdentifier;
	private final Version mVersion;
	private final Map<String, StandardEndpointImpl> mEndpoints = new LinkedHashMap<String, StandardEndpointImpl>();

	Space(Kernel aKernel, String aId, Version aVersion) {
		mKernel = aKernel;
		mIdentifier = new SimpleIdentifierImpl(aId);
		mVersion = aVersion;
	}

	/** Adds an endpoint with its grammar and further parameters given as name, value, ... */
	public void add(String aId, Object aGrammar, StandardEndpointImpl aEndpoint, Object... aParameters) throws Exception {
		aEndpoint.setParameterRaw("id", aId, mKernel);
		aEndpoint.setParameterRaw("grammar", aGrammar, mKernel);
		for (int i = 0; i + 1 < aParameters.length; i += 2)
			aEndpoint.setParameterRaw((String)aParameters[i], aParameters[i + 1], mKernel);
		aEndpoint.onCommissionEndpoint(mKernel, this);
		mEndpoints.put(aId, aEndpoint);
		aEndpoint.postCommission(new NKFContextImpl(aEndpoint, null, new RequestScopeLevelImpl(this, null), new ArrayList<IExpiry>()));
		mKernel.spaceChanged();
	}

	/** Adds an accessor that answers SOURCE of exactly that identifier with the representation. */
	public void addResource(String aIdentifier, final Object aRepresentation) throws Exception {
		add(aIdentifier, Pattern.quote(aIdentifier), new StandardAccessorImpl() {
			public void onSource(INKFRequestContext aContext) {
				aContext.createResponseFrom(aRepresentation);
			}
		});
	}

	/** A context for a caller outside the spaces, whose requests start in this space. */
	public INKFRequestContext createRequestContext() {
		return new NKFContextImpl(null, null, new RequestScopeLevelImpl(this, null), new ArrayList<IExpiry>());
	}

	public Kernel getKernel() {
		return mKernel;
	}

	public Map<String, StandardEndpointImpl> getEndpoints() {
		return mEndpoints;
	}

	public IIdentifier getIdentifier() {
		return mIdentifier;
	}

	public Version getVersion() {
		return mVersion;
	}

	public String resolve(INKFRequestReadOnly aRequest, IRequestScopeLevel aLevel) throws NKFException {
		NKFRequestImpl request = (NKFRequestImpl)aRequest;
		String target = request.getTarget();
		if (target == null && request.getVerb() == INKFRequestReadOnly.VERB_META)
			target = request.getIdentifier();
		try {
			if (target != null)
				for (StandardEndpointImpl endpoint : mEndpoints.values()) {
					NKFContextImpl context = new NKFContextImpl(endpoint, request, aLevel, new ArrayList<IExpiry>());
					if (target.equals(endpoint.getParameter("id")) || lists(endpoint.getParts(context), target)) {
						context.createResolutionResponse(endpoint, target);
						return target;
					}
				}
			if (request.getTarget() == null)
				for (StandardEndpointImpl endpoint : mEndpoints.values()) {
					endpoint.onResolve(new NKFContextImpl(endpoint, request, aLevel, new ArrayList<IExpiry>()));
					if (request.getResolvedElementId() != null)
						return request.getResolvedElementId();
				}
		} catch (Exception e) {
			throw NKFException.wrap(e);
		}
		return null;
	}

	private static boolean lists(ISpaceElements aElements, String aId) {
		for (int i = 0; aElements != null && i < aElements.size(); i++)
			if (aElements.getIdentifier(i).toString().equals(aId))
				return true;
		return false;
	}

	public ISpaceMeta getSpaceMeta(INKFRequestContext aContext) throws NKFException {
		TupleList elements = new TupleList(3, mEndpoints.size());
		try {
			for (Map.Entry<String, StandardEndpointImpl> entry : mEndpoints.entrySet()) {
				ISpaceElements parts = entry.getValue().getParts(((NKFContextImpl)aContext).bind(entry.getValue()));
				for (int i = 0; i < (parts == null ? 1 : parts.size()); i++)
					elements.put(new Object[] { parts == null ? new SimpleIdentifierImpl(entry.getKey()) : parts.getIdentifier(i), this, entry.getValue() });
			}
		} catch (Exception e) {
			throw NKFException.wrap(e);
		}
		return new MetadataUtils.SpaceMeta(new SpaceElementsImpl(elements));
	}
}
