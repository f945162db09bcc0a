// Stand-in for the host kernel: an ordered list of pairs.
package org.dorvitor.layer0.util;

import java.util.ArrayList;

public class PairList extends ArrayList<Object[]> {
	public PairList(int aCapacity) {
		super(aCapacity);
	}

	public void put(Object aFirst, Object aSecond) {
		add(new Object[] { aFirst, aSecond });
	}
}
