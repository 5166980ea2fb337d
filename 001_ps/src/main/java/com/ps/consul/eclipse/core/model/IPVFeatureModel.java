/*
 * A model that may have a root element, and whose features can be listed or looked up by ID.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.xml.ID;

import java.util.List;

public interface IPVFeatureModel extends IPVModel {

	public boolean hasRoot();
	
	public ID getRootID();
	
	public IPVElement getRoot();
	
	
	public IPVElement getFeatureWithID(ID id);
	
	public List<IPVElement> getFeatureList();
	
}
