/*
 * Parity node: evaluates every child and matches when an odd number of them match, so three of
 * four matching gives true.
 */
package com.ps.consul.eclipse.core.filter;

import java.util.Iterator;

public class XorDecide
	extends ListDecide {

	public String getType() {
		return "xor";
	}

	public boolean match(Object o) {
		int count = 0;
		Iterator<IDecide> idx = m_DecideElements.iterator();
		while (idx.hasNext()) {
			IDecide decide = idx.next();
			if (decide.match(o))
				count++;
		}
		if (count % 2 != 0)
			return true;
		else
			return false;
	}
}
