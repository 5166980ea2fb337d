/*
 * Disjunction node: matches when any child matches, stops at the first true, and never matches
 * when it has no children.
 */
package com.ps.consul.eclipse.core.filter;

import java.util.Iterator;

public class OrDecide
	extends ListDecide {

	public String getType() {
		return "or";
	}

	public boolean match(Object o) {
		boolean result = false;
		Iterator<IDecide> idx = m_DecideElements.iterator();
		while (idx.hasNext() && !result) {
			IDecide decide = idx.next();
			result = result || decide.match(o);
		}
		return result;
	}
}
