/*
 * A variant model element with a reference string, a selector and an int selection.
 */
package com.ps.consul.eclipse.core.model;

public interface IPVVariantElement extends IPVElement {

	public String getReference();
	
	public String getSelector();
	
	public int getSelection();
	
}
