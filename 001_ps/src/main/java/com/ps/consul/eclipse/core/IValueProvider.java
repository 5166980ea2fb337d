package com.ps.consul.eclipse.core;

/**
 * <b>Internal Use Only!</b>
 * 
 */
public interface IValueProvider
{
	/**
	 * Takes a plain Object, so implementations must check the type of obj themselves.
	 */
	public String getValue(Object obj);
	
	/**
	 * Returns the name/path to evaluate the value
	 */
	public String getAttributeDescriptor();
	
	/**
	 * Return how the value is handled
	 */
	public int getType();
	
	public String getLabel();
}
