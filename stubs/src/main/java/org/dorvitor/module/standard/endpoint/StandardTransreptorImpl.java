// Stand-in for the host kernel: an endpoint that turns a representation into another class.
package org.dorvitor.module.standard.endpoint;

import java.util.ArrayList;
import java.util.List;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFRequestReadOnly;

public abstract class StandardTransreptorImpl extends StandardEndpointImpl {
	private final List<Class<?>> mFrom = new ArrayList<Class<?>>();
	private final List<Class<?>> mTo = new ArrayList<Class<?>>();

	protected void declareFromRepresentation(Class<?> aClass) {
		mFrom.add(aClass);
	}

	protected void declareToRepresentation(Class<?> aClass) {
		mTo.add(aClass);
	}

	/** Whether the representation is of a from-class and the class takes a to-class (host). */
	public boolean transrepts(Object aRepresentation, Class<?> aClass) {
		return mFrom.stream().anyMatch(c -> c.isInstance(aRepresentation)) && mTo.stream().anyMatch(aClass::isAssignableFrom);
	}

	public void onRequest(INKFRequestContext aContext) throws Exception {
		if (aContext.getThisRequest().getVerb() == INKFRequestReadOnly.VERB_TRANSREPT)
			onTransrept(aContext);
		else
			super.onRequest(aContext);
	}

	public abstract void onTransrept(INKFRequestContext aContext) throws Exception;
}
