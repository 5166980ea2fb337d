/*
 * Negation node with at most one child: addDecide ignores any further child, the weight is the
 * child's weight without halving, and match returns false when there is no child.
 */
package com.ps.consul.eclipse.core.filter;

public class NotDecide
	extends ListDecide {

	public int getWeight() {
		IDecide child = getChild();
		if (child != null)
			return getChild().getWeight();
		else
			return 0;
	}

	public String getType() {
		return "not";
	}

	public int getMaxChildren() {
		return 1;
	}

	public int getMinChildren() {
		return 1;
	}

	public IDecide getChild() {
		if (!m_DecideElements.isEmpty())
			return m_DecideElements.iterator().next();
		else
			return null;
	}

	public boolean match(Object o) {
		if (getChild() != null && !getChild().match(o))
			return true;
		return false;
	}

	public void addDecide(IDecide decide) {
		if (m_DecideElements.size() < 1)
			super.addDecide(decide);
	}

}
