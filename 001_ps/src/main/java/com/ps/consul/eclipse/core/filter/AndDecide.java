/*
 * Conjunction node: matches when every child matches, stops at the first false, and matches when
 * it has no children.
 */
package com.ps.consul.eclipse.core.filter;

import java.util.Iterator;

public class AndDecide
	extends ListDecide {

	public String getType() {
		return "and";
	}

	public boolean match(Object o) {
		boolean result = true;
		Iterator<IDecide> idx = m_DecideElements.iterator();
		while (idx.hasNext() && result) {
			IDecide decide = idx.next();
			result = result && decide.match(o);
		}
		return result;
	}
}
