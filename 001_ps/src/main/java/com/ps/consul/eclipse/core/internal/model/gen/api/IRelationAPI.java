/*
 * Declares the relation contract, extending IPVNameable, with an ID, optional restriction ID, and
 * optional name, type and range Strings. It holds child lists of targets, properties and
 * descriptions, each as a List, by ID and as a first item. Of these, only properties can also be
 * found by name.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVNameable;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public interface IRelationAPI extends IPVNameable
{
	public ID getID();
	public ID getRestrictionID();
	public boolean hasRestrictionID();

	public String getName();
	public boolean hasName();

	public String getType();
	public boolean hasType();

	/**
	 * Range is an optional String with its own has-check, as on the property API.
	 */
	public String getRange();
	public boolean hasRange();

	public boolean hasTargetList();
	public List<IPVTarget> getTargetList();
	public boolean hasTargetWithID(ID id);
	public IPVTarget getTargetWithID(ID id);
	public IPVTarget getFirstTarget();

	public boolean hasPropertyList();
	public List<IPVProperty> getPropertyList();
	public boolean hasPropertyWithID(ID id);
	public IPVProperty getPropertyWithID(ID id);
	public IPVProperty getFirstProperty();
	public boolean hasPropertyWithName(String name);
	public IPVProperty getPropertyWithName(String name);

	public boolean hasDescList();
	public List<IPVDesc> getDescList();
	public boolean hasDescWithID(ID id);
	public IPVDesc getDescWithID(ID id);
	public IPVDesc getFirstDesc();

	/**
	 * The upward links give the model as IPVModel but the parent only as IPVIdentifiable, so
	 * callers cast for anything more specific.
	 */
	public IPVModel getModelContainer();
	public IPVIdentifiable getParentContainer();
	public Map<Object,Object> getCache();

	public void toXML(Node parent);
	public void toXMLString(StringBuffer buffer);
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException;
	public void toXMLStream(OutputStream stream) throws IOException;
	public void toXMLStream(OutputStream stream, String encoding) throws IOException;
}
