/*
 * Base for filter nodes that combine child decides held in an ordered Vector. Subclasses supply
 * getType and match and may report child-count limits, which this class does not enforce.
 * addDecideOrdered and sortChildren keep children in ascending weight order, so the
 * short-circuiting subclasses test lighter children first. getWeight, equalsDecide and dump walk
 * the tree recursively.
 */
package com.ps.consul.eclipse.core.filter;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

public abstract class ListDecide
	implements IDecide {

	protected Vector<IDecide> m_DecideElements = new Vector<IDecide>();

	public abstract String getType();

	public int getMaxChildren() {
		return Integer.MAX_VALUE;
	}

	public int getMinChildren() {
		return 0;
	}

	/**
	 * Sorts nested lists first, then reorders this list by ascending weight. Arrays.sort on
	 * objects is stable, so children of equal weight keep their order. Example: [leaf 10,
	 * or-with-one-leaf 5] becomes [or 5, leaf 10].
	 */
	public void sortChildren() {
		IDecide[] array = new IDecide[m_DecideElements.size()];
		Iterator<IDecide> idx = m_DecideElements.iterator();
		int i = 0;
		while (idx.hasNext()) {
			IDecide d = idx.next();
			if (d instanceof ListDecide)
				((ListDecide) d).sortChildren();
			array[i] = d;
			i++;
		}
		Arrays.sort(array, new Comparator<IDecide>() {
			public int compare(IDecide d0, IDecide d1) {
				return d0.getWeight() - d1.getWeight();
			}
		});

		for (int i1 = 0; i1 < array.length; i1++) {
			m_DecideElements.setElementAt(array[i1], i1);
		}
	}

	/**
	 * Prints an indented XML-like tree to System.out; leaves show their class and toString, and a
	 * null decide prints nothing.
	 */
	private static void dump(String indent, IDecide decide) {
		if (decide != null) {
			if (decide instanceof ListDecide) {
				ListDecide ld = (ListDecide) decide;
				System.out.println(indent + "<" + ld.getType() + ">");
				IDecide[] children = ld.getChildren();
				for (int i = 0; i < children.length; i++) {
					dump(indent + "  ", children[i]);
				}
				System.out.println(indent + "</" + ld.getType() + ">");
			} else
				System.out.println(
					indent + "<" + decide.getClass() + ":" + decide.toString() + "/>");
		}
	}

	public static void dump(IDecide decide) {
		dump("", decide);
	}

	/**
	 * Inserts before the first child whose weight is strictly greater, so equal weights keep their
	 * insertion order; null is ignored. Example: with weights [5, 10, 10], adding 7 goes to index
	 * 1, and adding 10 is appended through addDecide.
	 */
	public void addDecideOrdered(IDecide decide) {
		if (decide != null) {
			boolean stop = false;
			Iterator<IDecide> idx = m_DecideElements.iterator();
			int i = 0;
			while (idx.hasNext() && !stop) {
				IDecide de = idx.next();
				if (decide.getWeight() < de.getWeight()) {
					m_DecideElements.insertElementAt(decide, i);
					stop = true;
				}
				i++;
			}
			if (!stop)
				addDecide(decide);
		}
	}

	public void addDecide(IDecide decide) {
		if (decide != null)
			m_DecideElements.add(decide);
	}

	public void addDecide(IDecide decide, int idx) {
		m_DecideElements.add(idx, decide);
	}

	/**
	 * Returns a fresh array, so changing it does not change the list.
	 */
	public IDecide[] getChildren() {
		return m_DecideElements.toArray(
			new IDecide[m_DecideElements.size()]);
	}

	/**
	 * returns the index of the removed decide
	 * @param decide
	 */
	public int removeDecide(IDecide decide) {
		// Finds the child by identity, not equals, and returns -1 when the decide is not a child.
		IDecide[] children = getChildren();
		int result = -1;
		for (int i = 0; i < children.length; i++) {
			if (children[i] == decide) {
				m_DecideElements.remove(i);
				result = i;
			}
		}
		return result;
	}

	/**
	 * Requires the same runtime class and the same child count, then compares children pairwise by
	 * position, so the same children in another order are unequal. Two empty lists of one class
	 * are equal.
	 */
	public boolean equalsDecide(IDecide d) {
		boolean result = false;
		if (d.getClass().equals(this.getClass())) {
			IDecide[] thisChildren = this.getChildren();
			IDecide[] oChildren = ((ListDecide) d).getChildren();
			if (oChildren.length == thisChildren.length) {
				result = true;
				int i = 0;
				while (i < oChildren.length && result) {
					if (oChildren[i] instanceof ListDecide)
						result = ((ListDecide) oChildren[i]).equalsDecide(thisChildren[i]);
					else if (oChildren[i] instanceof LeafDecide)
						result = ((LeafDecide) oChildren[i]).equalsDecide(thisChildren[i]);
					i++;
				}
			}
		}
		return result;
	}

	/**
	 * Half the sum of the children's weights, using integer division: two leaves of 10 give 10,
	 * three give 15, and none give 0.
	 */
	public int getWeight() {
		int result = 0;
		Iterator<IDecide> idx = m_DecideElements.iterator();
		while (idx.hasNext()) {
			IDecide d = idx.next();
			result += d.getWeight();
		}
		return result / 2;
	}

}
