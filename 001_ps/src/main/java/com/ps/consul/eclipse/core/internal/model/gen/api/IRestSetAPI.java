/*
 * Declares a restriction set, extending IPVRestrictable, with its own ID and optional restriction
 * ID and an isConstraint flag. Its IPVRestriction items are reachable as a List, by ID, by String
 * name or as a first item, with model, parent, cache and XML output.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public interface IRestSetAPI extends IPVRestrictable
{	
	public ID getID();
	public ID getRestrictionID();
	public boolean hasRestrictionID();

	/**
	 * isConstraint is a bare boolean with no has-check, so absence and false look the same to
	 * callers.
	 */
	public boolean isConstraint();

	public boolean hasRestrictionList();
	public List<IPVRestriction> getRestrictionList();
	public boolean hasRestrictionWithID(ID id);
	public IPVRestriction getRestrictionWithID(ID id);
	public IPVRestriction getFirstRestriction();
	/**
	 * Restrictions can also be found by String name, unlike targets or descriptions elsewhere in
	 * these APIs.
	 */
	public boolean hasRestrictionWithName(String name);
	public IPVRestriction getRestrictionWithName(String name);

	public IPVModel getModelContainer();
	public IPVIdentifiable getParentContainer();
	public Map<Object,Object> getCache();

	public void toXML(Node parent);
	public void toXMLString(StringBuffer buffer);
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException;
	public void toXMLStream(OutputStream stream) throws IOException;
	public void toXMLStream(OutputStream stream, String encoding) throws IOException;
}
