/*
 * Single-method callback that receives an IDecide filter through initFilter.
 */
package com.ps.consul.eclipse.core.filter;

public interface IFilterInitializer {

	public void initFilter(IDecide filter);

}
