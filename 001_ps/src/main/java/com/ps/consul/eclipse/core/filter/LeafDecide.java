package com.ps.consul.eclipse.core.filter;

import com.ps.consul.eclipse.core.IValueProvider;

/**
 * Single condition in a filter tree, combined by ListDecide nodes.
 */
public interface LeafDecide
	extends IDecide {

	public String getValue();

	public void setValue(String value);

	public boolean getCaseSensitive();

	public void setCaseSensitive(boolean sensitive);

	public void setValueProvider(IValueProvider prov);

	public IValueProvider getValueProvider();

	public boolean requiresValue();

	public boolean distinguishsCase();

	/**
	 *	Chek whether this element does access the values of the
	 * 	elements provided in match.
	 */
	public boolean requiresElementValue();

	/**
	 * Check whether this element does access a value provider or not.
	 */
	public boolean requiresValueProvider();

	/**
	 * Structural equality used by ListDecide.equalsDecide for leaf children, instead of equals.
	 */
	public boolean equalsDecide(IDecide decide);

	public LeafDecide createCopy();

	public String getLabel();
}
