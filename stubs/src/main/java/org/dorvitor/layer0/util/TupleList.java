// Stand-in for the host kernel: an ordered list of rows of equal width.
package org.dorvitor.layer0.util;

import java.util.ArrayList;

public class TupleList extends ArrayList<Object[]> {
	public TupleList(int aWidth, int aCapacity) {
		super(aCapacity);
	}

	public void put(Object[] aRow) {
		add(aRow);
	}
}
