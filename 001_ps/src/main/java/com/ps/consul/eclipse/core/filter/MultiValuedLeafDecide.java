/*
 * Leaf decide that also holds several values through setValues and getValues.
 */
package com.ps.consul.eclipse.core.filter;

public interface MultiValuedLeafDecide
	extends LeafDecide {

	public void setValues(String[] values);

	public String[] getValues();

}
