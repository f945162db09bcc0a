// Stand-in for the host kernel: one space of a request's scope over its parent.
package org.dorvitor.request.impl;

import org.dorvitor.request.IRequestScopeLevel;
import org.dorvitor.urii.ISpace;

public class RequestScopeLevelImpl implements IRequestScopeLevel {
	private final ISpace mSpace;
	private final IRequestScopeLevel mParent;

	public RequestScopeLevelImpl(ISpace aSpace, IRequestScopeLevel aParent) {
		mSpace = aSpace;
		mParent = aParent;
	}

	/** A scope of that space alone. */
	public static IRequestScopeLevel createOrphanedRootScopeLevel(ISpace aSpace, IRequestScopeLevel aScope) {
		return new RequestScopeLevelImpl(aSpace, null);
	}

	public ISpace getSpace() {
		return mSpace;
	}

	public IRequestScopeLevel getParent() {
		return mParent;
	}
}
