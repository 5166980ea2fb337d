/*
 * Filter node contract: match tests an object, getWeight orders siblings.
 */
package com.ps.consul.eclipse.core.filter;

public interface IDecide {

	public int getWeight();

	public boolean match(Object o);
}
