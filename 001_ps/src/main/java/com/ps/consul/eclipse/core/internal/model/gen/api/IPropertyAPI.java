/*
 * Declares the property contract, extending IPVNameable, with an ID, optional restriction ID, a
 * type and four boolean flags. It holds optional container, name and range Strings and child lists
 * of values, constants, calculations and descriptions. Each child list offers the whole List,
 * lookup by ID and a first item, and the property also reports its model, parent, cache map and
 * XML output.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVNameable;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public interface IPropertyAPI extends IPVNameable
{
	public ID getID();
	public ID getRestrictionID();
	public boolean hasRestrictionID();

	public String getType();
	/**
	 * The four flags are plain booleans with no has-check, so through this interface a caller
	 * cannot tell a stated false from an absent flag.
	 */
	public boolean isInvisible();
	public boolean isInheritable();
	public boolean isFixed();
	public boolean isReadonly();

	public String getContainer();
	public boolean hasContainer();

	public String getName();
	public boolean hasName();

	public String getRange();
	public boolean hasRange();

	/**
	 * Values are typed as IPVValue, which the constant and calculate APIs in this package extend,
	 * while constants and calculations also have their own typed lists below.
	 */
	public boolean hasValueList();
	public List<IPVValue> getValueList();
	public boolean hasValueWithID(ID id);
	public IPVValue getValueWithID(ID id);
	public IPVValue getFirstValue();

	public boolean hasConstantList();
	public List<IPVConstant> getConstantList();
	public boolean hasConstantWithID(ID id);
	public IPVConstant getConstantWithID(ID id);
	public IPVConstant getFirstConstant();

	public boolean hasCalculateList();
	public List<IPVCalculate> getCalculateList();
	public boolean hasCalculateWithID(ID id);
	public IPVCalculate getCalculateWithID(ID id);
	public IPVCalculate getFirstCalculate();

	public boolean hasDescList();
	public List<IPVDesc> getDescList();
	public boolean hasDescWithID(ID id);
	public IPVDesc getDescWithID(ID id);
	public IPVDesc getFirstDesc();

	public IPVModel getModelContainer();
	public IPVIdentifiable getParentContainer();
	public Map<Object,Object> getCache();

	public void toXML(Node parent);
	public void toXMLString(StringBuffer buffer);
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException;
	public void toXMLStream(OutputStream stream) throws IOException;
	public void toXMLStream(OutputStream stream, String encoding) throws IOException;
}
