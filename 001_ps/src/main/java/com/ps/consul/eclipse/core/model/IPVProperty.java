/*
 * A describable property that holds constants and calculations. Each of them can be listed,
 * checked for by ID with has…WithID, or fetched by ID.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IPropertyAPI;
import com.ps.xml.ID;

import java.util.List;

public interface IPVProperty extends IPropertyAPI, IPVDescriptable {
	
	public List<IPVConstant> getConstantList();
	
	public boolean hasConstantWithID(ID id);
	
	public IPVConstant getConstantWithID(ID id);
	
	public List<IPVCalculate> getCalculateList();
	
	public boolean hasCalculateWithID(ID id);
	
	public IPVCalculate getCalculateWithID(ID id);
}
