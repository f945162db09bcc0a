// Stand-in for the host kernel: the element ids of a space, over rows of id, space and endpoint.
package org.dorvitor.layer0.meta.impl;

import org.dorvitor.layer0.meta.ISpaceElements;
import org.dorvitor.layer0.util.TupleList;
import org.dorvitor.urii.IIdentifier;

public class SpaceElementsImpl implements ISpaceElements {
	public static final SpaceElementsImpl EMPTY = new SpaceElementsImpl(new TupleList(3, 0));

	private final TupleList mRows;

	public SpaceElementsImpl(TupleList aRows) {
		mRows = aRows;
	}

	public int size() {
		return mRows.size();
	}

	public IIdentifier getIdentifier(int aIndex) {
		return (IIdentifier)mRows.get(aIndex)[0];
	}
}
