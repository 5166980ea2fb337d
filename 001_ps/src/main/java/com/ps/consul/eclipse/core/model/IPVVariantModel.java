/*
 * A model that records selections of referenced elements. Selections can be listed or found by ID,
 * matched from a referenced element or a reference string, and mapped back to the referenced
 * element.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.xml.ID;

import java.util.List;

public interface IPVVariantModel extends IPVModel {

	public IPVVariantElement getSelectionWithID(ID id);
	
	public List<IPVVariantElement> getSelectionList();
	
	
	public IPVElement getReferenceOfSelection(ID id);
	
	public boolean hasSelectionOfReference(IPVElement feature);

	public IPVVariantElement getSelectionOfReference(IPVElement feature);
	
	public boolean hasSelectionOfReference(String ref);

	public IPVVariantElement getSelectionOfReference(String ref);
	
	
	/**
	 * Selection status, selection value and VariantElementState are each available by ID, by
	 * element or by reference string.
	 */
	public boolean isSelected(ID id);
	
	public int getSelection(ID id);
	
	public VariantElementState getState(ID id);

	
	public boolean isSelected(IPVElement feature);

	public int getSelection(IPVElement feature);

	public VariantElementState getState(IPVElement feature);
	
	
	public boolean isSelected(String ref);
	
	public int getSelection(String ref);
	
	public VariantElementState getState(String ref);
	
	
	/**
	 * Places a temporary state on an element, which unsetTempVariantState removes again.
	 */
	public void setTempVariantState(IPVElement element, VariantElementState state);

	public void unsetTempVariantState(IPVElement element);

}
