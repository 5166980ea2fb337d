/*
 * Implication node that can match only when it has exactly two children, giving not-first or
 * second; the second child is evaluated only when the first matches.
 */
package com.ps.consul.eclipse.core.filter;

import java.util.Iterator;

public class ImpliesDecide
	extends ListDecide {

	public String getType() {
		return "implies";
	}

	public int getMaxChildren() {
		return 2;
	}

	public int getMinChildren() {
		return 2;
	}

	public boolean match(Object o) {
		boolean result = false;
		Iterator<IDecide> idx = m_DecideElements.iterator();
		if (idx.hasNext()) {
			IDecide cause = idx.next();

			if (idx.hasNext()) {
				IDecide impl = idx.next();
				if (!idx.hasNext())
					result = (!cause.match(o) || impl.match(o));
			}
		}
		return result;
	}
}
