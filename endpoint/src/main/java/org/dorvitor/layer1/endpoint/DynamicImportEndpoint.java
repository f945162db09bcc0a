/*
 * Exposes the elements of other spaces, listed in a config document, as though they were its own.
 * bind() reads and validates the config, looks up each listed space by uri and optional version,
 * fetches metadata for each space and each of its elements, and stores it keyed by element id.
 * getParts, onResolve and onRequest each call bind first. Resolution matches a request against the
 * stored endpoint metadata, and onRequest then answers META from that store or delegates into the
 * element's space. A binding lasts until the config or any space metadata response expires, or
 * spaceChanged clears it.
 */
package org.dorvitor.layer1.endpoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dorvitor.container.IKernel;
import org.dorvitor.container.ISpaceListener;
import org.dorvitor.layer0.meta.IEndpointMeta;
import org.dorvitor.layer0.meta.ISpaceElements;
import org.dorvitor.layer0.meta.ISpaceMeta;
import org.dorvitor.layer0.meta.impl.MetadataUtils;
import org.dorvitor.layer0.meta.impl.SpaceElementsImpl;
import org.dorvitor.layer0.nkf.INKFExpiryFunction;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;
import org.dorvitor.layer0.nkf.INKFResolutionContext;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.nkf.impl.NKFResponseReadOnlyImpl;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.layer0.urii.SimpleIdentifierImpl;
import org.dorvitor.layer0.util.FastSchematron;
import org.dorvitor.layer0.util.PairList;
import org.dorvitor.layer0.util.TupleList;
import org.dorvitor.layer0.util.Utils;
import org.dorvitor.layer0.util.XMLUtils;
import org.dorvitor.module.standard.builtin.PrivateFilterEndpoint;
import org.dorvitor.module.standard.endpoint.StandardEndpointImpl;
import org.dorvitor.request.IRequestResponseFields;
import org.dorvitor.request.IRequestScopeLevel;
import org.dorvitor.request.impl.RequestResponseFieldsImpl;
import org.dorvitor.request.impl.RequestScopeLevelImpl;
import org.dorvitor.urii.IIdentifier;
import org.dorvitor.urii.IMetaRepresentation;
import org.dorvitor.urii.ISpace;
import org.dorvitor.urii.ISpaceWithIdentity;
import org.dorvitor.urii.impl.Version;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implements an dynamic endpoint driven by <code>&lt;imports></code> configuration
 * of format:
 * 
 *  <pre><code>
 * &lt;imports>
 *   &lt;space>
 *     &lt;uri>sysimport:logging&lt;/uri>
 *   &lt;/space>
 * &lt;/imports>
 * </code>
 * </pre>
 * 
 * The <code>&lt;uri></code> is the identifier of a space to import.
 * 
 * The optional <code>&lt;version></code> is the version of the space:
 * 
 * <pre><code>
 * &lt;imports>
 *   &lt;space>
 *     &lt;uri>sysimport:dynamic&lt;/uri>
 *     &lt;version>1.0.0&lt;/version>
 *   &lt;/space>
 * &lt;/imports>
 * </code>
 * </pre>
 * 
 *
 */
public class DynamicImportEndpoint extends StandardEndpointImpl implements ISpaceListener
	{
	
	/**
	 * Pairs an imported element's metadata with the space it came from, so onRequest can both
	 * answer META and delegate into that space.
	 */
	private static class LogicalEpStruct
		{
		public LogicalEpStruct(IMetaRepresentation aMeta, ISpace aSpace)
			{
			mMeta = aMeta;
			mSpace = aSpace;
			}
		public IMetaRepresentation mMeta;
		public ISpace mSpace;
		}
	
	/**
	 * True for the whole of bind(). Calls arriving meanwhile, from any thread, get empty parts or
	 * no response instead of starting a second bind; one already past that check waits for it.
	 */
	private volatile boolean mBinding = false;
	/**
	 * Read from the private parameter at commission; when set, META responses are cloned as
	 * private before being returned.
	 */
	private boolean mIsPrivate;
	private ISpaceElements mSpaceElements;
	/**
	 * Index 0 holds the config response and the rest hold the space metadata responses, one per
	 * imported space in order; null means bind has not run yet or a rebind is due.
	 */
	private INKFResponseReadOnly[] mConfigResponseDependencies;
	private Document mConfig;
	/**
	 * Read by onResolve and onRequest outside the bind lock, while bind clears and refills it.
	 */
	private Map<String, LogicalEpStruct> mElementMetasById = new ConcurrentHashMap<String,LogicalEpStruct>();
	private List<ISpaceWithIdentity> mImportedSpaces;
	
	public DynamicImportEndpoint()
		{
		declareThreadSafe();
		declareUnhandledExceptionsExpired(false);
		}	
	
	public void onCommissionEndpoint(IKernel aKernel, ISpace aSpace) throws Exception
		{
		super.onCommissionEndpoint(aKernel, aSpace);
		aKernel.addSpaceListener(this);
		mIsPrivate = (Boolean)getParameter("private");
		}
	
	public void onDecommissionEndpoint() throws Exception
		{
		getKernel().removeSpaceListener(this);
		super.onDecommissionEndpoint();
		}
		
	public ISpaceElements getParts(final INKFRequestContext aContext) throws Exception
		{
		if(mBinding)
			{
			// While another bind runs, an empty element set is returned with an expiry set by the
			// configured hysteresis, 500 ms by default; for example, at approximate time 10000 the
			// result lapses after 10500 and is fetched again.
			final long expiryTime = getKernel().getTimer().getApproximateTime() + getKernel().getConfiguration().getLong("stdmod.initialisation.hysteresis",500);
			INKFExpiryFunction exp = new INKFExpiryFunction()
				{
				public boolean isExpired(long aTime)
					{
					if(aTime > expiryTime)
						{
						return true;
						}
					return false;
					}	
				};
			aContext.getKernelContext().declareDependency(exp,  Integer.MAX_VALUE);
			return SpaceElementsImpl.EMPTY;	
			}
		bind(aContext);
		return mSpaceElements;
		}
	
	public void onResolve(INKFResolutionContext aContext) throws Exception
		{
		if (mBinding) {
			return;
		}
		bind(aContext);
		INKFRequestReadOnly toResolve = aContext.getRequestToResolve();

		// The first match in map iteration order wins, and the map gives no defined order between
		// elements that match the same request.
		for (Map.Entry<String, LogicalEpStruct> entry : mElementMetasById.entrySet()) {
			IMetaRepresentation meta = entry.getValue().mMeta;
			if (meta instanceof IEndpointMeta && MetadataUtils.match((IEndpointMeta)meta, toResolve)) {
				String endpointId = entry.getKey();
				INKFResponse resp = aContext.createResolutionResponse(this, endpointId);
				resp.setExpiry(0);
				break;
			}
		}
	}
	
	public void onRequest(INKFRequestContext aContext) throws Exception
		{
		if (mBinding) {
			return;
		}
		bind(aContext);
		INKFRequestReadOnly req = aContext.getThisRequest();
		// META is the verb that getElementMeta and getSpaceMeta issue to fetch metadata. Here it is
		// answered from the stored metadata; other verbs are delegated to the element's own space.
		if (req.getVerb() == INKFRequestReadOnly.VERB_META) {
			String id = req.getIdentifier();
			LogicalEpStruct leps = mElementMetasById.get(id);
			if (leps !=null) {
				IMetaRepresentation meta = leps.mMeta;
				if (mIsPrivate) {
					meta = PrivateFilterEndpoint.cloneAsPrivate(meta);
				}
				aContext.createResponseFrom(meta);
			}
		} else {
			// Non-META requests carry the element id picked during resolution, which is the key
			// passed to createResolutionResponse; an id not in the map leaves the request without
			// a response here.
			String id = req.getResolvedElementId();
			LogicalEpStruct struct = mElementMetasById.get(id);
			if (struct != null) {
				Utils.delegateRequestInto(struct.mSpace, aContext);
			}
		}
	}
	
	/**
	 * Each XPath that matches is reported with its message key. The root may contain only space
	 * elements, each holding only uri and version, and each needs a uri.
	 */
	private static final PairList VALIDATION = new PairList(4);
	static
		{
		VALIDATION.put("/*/*[name()!='space']","MSG_DYN_IMP_CONFIG1");
		VALIDATION.put("/*/space/*[name()!='uri' and name()!='version']","MSG_DYN_IMP_CONFIG2");
		VALIDATION.put("/*/space[not(uri)]","MSG_DYN_IMP_CONFIG3");
		}
	
	private synchronized void bind(INKFRequestContext aContext) throws Exception
		{
		// A rebind is needed when nothing is bound yet, after spaceChanged, or when any stored
		// response has expired; with one config and two space responses, expiry of the second
		// space's metadata alone forces a full rebind.
		boolean bind = mConfigResponseDependencies==null;
		if(!bind) {
			for(int i=0;i<mConfigResponseDependencies.length;i++)
				{
				if(mConfigResponseDependencies[i].isExpired())
					{
					bind = true;
					break;
					}
				}	
			}
		if(!bind)
			{
			// When no rebind is needed, the stored responses are declared as dependencies of the
			// caller, so whatever the caller caches expires when the config or any imported
			// space's metadata does.
			for(int i=0;i<mConfigResponseDependencies.length;i++)
				{
				aContext.getKernelContext().declareDependency(mConfigResponseDependencies[i]);
				}
			return;
			}

		mBinding = true;
		
		try
			{
			INKFResponseReadOnly configDependency;
			
			// When only space metadata has expired, the config response and parsed document from
			// the last bind are reused rather than sourced and validated again.
			if (mConfigResponseDependencies != null && !mConfigResponseDependencies[0].isExpired()) {
				configDependency = mConfigResponseDependencies[0];
			} else {
				// Index 0 holds the parsed document and index 1 its response, which becomes the
				// first dependency.
				Object[] repResp = Utils.sourceResponseAsDOMAvoidingTransrept(aContext,"param:config");
				
				configDependency = (NKFResponseReadOnlyImpl)repResp[1];
				mConfig = (Document)repResp[0];
				PairList validation = FastSchematron.validate(mConfig.getDocumentElement(), VALIDATION);
				if(validation.size() > 0)
					{
					String m = FastSchematron.formatValidationError(validation, aContext);
					// A rule match aborts the bind: finally still clears mBinding, and the element
					// map and dependency array keep their previous contents.
					throw aContext.createFormattedException("EX_DYN_IMP_CONFIG","MSG_RAW", null, null, new Object[]{m});
					}
			}
			mImportedSpaces = new ArrayList<ISpaceWithIdentity>();
			for (Element se = XMLUtils.getFirstChildElement(mConfig.getDocumentElement());
					se != null;
					se = XMLUtils.getNextSiblingElement(se)) {
				String configURI = XMLUtils.getText(
						XMLUtils.getChildElementNamed(se, "uri")
						).trim();
				Version v = null;
				Element versionElement = XMLUtils.getChildElementNamed(se, "version");
				if (versionElement != null) {
					v = new Version(
							XMLUtils.getText(versionElement).trim()
							);
				}
				ISpaceWithIdentity space = getKernel().getSpace(new SimpleIdentifierImpl(configURI), v, v);
				// A space that cannot be found is logged and skipped, so the other imports still
				// bind.
				if (space == null) {
					aContext.logFormatted(1, "LOG_DYNAMIC_IMPORT_FAIL", new Object[] {configURI, v});
				} else {
					mImportedSpaces.add(space);
				}
			}
			// Cleared before refilling, so elements of spaces dropped from the config, or no
			// longer listed by their space, disappear.
			mElementMetasById.clear();
			
			TupleList pl = new TupleList(3,8);
			List<INKFResponseReadOnly> metaResponses = new ArrayList<INKFResponseReadOnly> ();
			
			for(ISpace s : mImportedSpaces)
				{
				INKFResponseReadOnly<ISpaceMeta> smResp = getSpaceMeta(s, aContext);
				metaResponses.add(smResp);
				ISpaceMeta sm = smResp.getRepresentation();
				if(sm != null)
					{
					ISpaceElements imported = sm.getElements();	
					for(int j=0;j<imported.size();j++)
						{
						IIdentifier elementId = imported.getIdentifier(j);
						if(elementId != null)
							{
							pl.put(new Object[] {elementId, s,  this});
							String elementIdString = elementId.toString();
							// One META request is issued per element, scoped to that element's
							// space. If two spaces export the same id, the later one replaces the
							// earlier map entry, though both stay in the element list.
							IMetaRepresentation meta = getElementMeta(elementIdString, s, aContext);
							LogicalEpStruct leps = new LogicalEpStruct(meta,s);
							mElementMetasById.put(elementIdString, leps);
							}	
						}
					}
				}
			mSpaceElements = new SpaceElementsImpl(pl);
			
			// Built last, so the binding counts as current only once everything above has
			// succeeded. An exception earlier leaves the previous array, or null, in place, and
			// the next call binds again.
			mConfigResponseDependencies = new INKFResponseReadOnly[metaResponses.size()+1];
			mConfigResponseDependencies[0] = configDependency;
			for (int i = 0; i < metaResponses.size(); i++) {
				mConfigResponseDependencies[i+1] = metaResponses.get(i);
			}
			} 
			finally
				{
				mBinding = false;
				}
		}
	
	private IMetaRepresentation getElementMeta(String aElementId, ISpace aSpace, INKFRequestContext aContext) throws NKFException
		{
		INKFRequest req = aContext.createRequest(aElementId);
		req.setVerb(INKFRequestReadOnly.VERB_META);
		// The request scope is built around the imported space, so the META request is answered by
		// that space rather than by this endpoint's own.
		IRequestScopeLevel rctx = RequestScopeLevelImpl.createOrphanedRootScopeLevel(aSpace, aContext.getKernelContext().getRequestScope());
		req.setRequestScope(rctx);
		req.setRepresentationClass(IMetaRepresentation.class);
		return (IMetaRepresentation)aContext.issueRequest(req);
		}
	
	private INKFResponseReadOnly<ISpaceMeta> getSpaceMeta(ISpace aDelegateSpace, INKFRequestContext aContext) throws NKFException
		{
		// An empty identifier with META and an ISpaceMeta representation asks the space for its
		// own metadata; the full response is returned so bind can track its expiry.
		INKFRequest req = aContext.createRequest("");
		req.setVerb(INKFRequestReadOnly.VERB_META);
		IRequestScopeLevel rctx = RequestScopeLevelImpl.createOrphanedRootScopeLevel(aDelegateSpace, aContext.getKernelContext().getRequestScope());
		req.setRequestScope(rctx);
		req.setRepresentationClass(ISpaceMeta.class);
		return aContext.issueRequestForResponse(req);
		}
	
	public void spaceChanged()
		{
		// lazy rebind on next request
		mConfigResponseDependencies = null;
		}
	
	public IRequestResponseFields getState()
		{
		// Adds an imports tree giving the uri and version of each bound space; before the first
		// bind the field is omitted.
		RequestResponseFieldsImpl fields = new RequestResponseFieldsImpl(super.getState());
		HDSBuilder builder = new HDSBuilder();
		builder.pushNode("imports");
		if (mImportedSpaces != null) {
			for(ISpaceWithIdentity space : mImportedSpaces) {
				builder.pushNode("import");
				builder.addNode("uri", space.getIdentifier().toString());
				builder.addNode("version", space.getVersion().toString());
				builder.popNode();
			}
			fields.put("imports", builder.getRoot());
		}
		return fields;
	}
}
