// Stand-in for the host kernel: an endpoint that sends each verb to its own method.
package org.dorvitor.module.standard.endpoint;

import java.util.ArrayList;
import java.util.List;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;

public class StandardAccessorImpl extends StandardEndpointImpl {
	/** Recorded only. */
	private final List<Class<?>> mSourceRepresentations = new ArrayList<Class<?>>();

	protected void declareSourceRepresentation(Class<?> aClass) {
		mSourceRepresentations.add(aClass);
	}

	public void onRequest(INKFRequestContext aContext) throws Exception {
		switch (aContext.getThisRequest().getVerb()) {
		case INKFRequestReadOnly.VERB_SOURCE:
			onSource(aContext);
			break;
		case INKFRequestReadOnly.VERB_SINK:
			onSink(aContext);
			break;
		case INKFRequestReadOnly.VERB_EXISTS:
			onExists(aContext);
			break;
		case INKFRequestReadOnly.VERB_NEW:
			onNew(aContext);
			break;
		case INKFRequestReadOnly.VERB_DELETE:
			onDelete(aContext);
			break;
		default:
			super.onRequest(aContext);
		}
	}

	/** Each verb not overridden is refused as unsupported. */
	public void onSource(INKFRequestContext aContext) throws Exception {
		super.onRequest(aContext);
	}

	public void onSink(INKFRequestContext aContext) throws Exception {
		super.onRequest(aContext);
	}

	public void onExists(INKFRequestContext aContext) throws Exception {
		super.onRequest(aContext);
	}

	public void onNew(INKFRequestContext aContext) throws Exception {
		super.onRequest(aContext);
	}

	public void onDelete(INKFRequestContext aContext) throws Exception {
		super.onRequest(aContext);
	}
}
