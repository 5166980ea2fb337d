/*
 * Pairs a referenced element with a string naming the reference type.
 */
package com.ps.consul.eclipse.core.model;

public interface IPVElementReference {

	public IPVElement getElement();
	
	public String getReferenceType();
}
