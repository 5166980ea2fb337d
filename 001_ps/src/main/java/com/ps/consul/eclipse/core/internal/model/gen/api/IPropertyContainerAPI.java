/*
 * Declares a property-holder contract on top of IAdaptable, with no ID getter of its own.
 * Properties are reachable as a List, by ID, by String name or as a first item, plus the model,
 * parent, cache map and XML output.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.w3c.dom.Node;

public interface IPropertyContainerAPI extends IAdaptable
{
	public boolean hasPropertyList();
	public List<IPVProperty> getPropertyList();
	/**
	 * Properties are found two ways, by ID or by String name, each with its own has-check, and the
	 * model, element and relation APIs here declare the same pair.
	 */
	public boolean hasPropertyWithID(ID id);
	public IPVProperty getPropertyWithID(ID id);
	public IPVProperty getFirstProperty();
	public boolean hasPropertyWithName(String name);
	public IPVProperty getPropertyWithName(String name);

	public IPVModel getModelContainer();
	public IPVIdentifiable getParentContainer();
	/**
	 * getCache returns a Map keyed and valued by Object, so any key type may be stored and callers
	 * must cast what they read back.
	 */
	public Map<Object,Object> getCache();

	public void toXML(Node parent);
	public void toXMLString(StringBuffer buffer);
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException;
	public void toXMLStream(OutputStream stream) throws IOException;
	public void toXMLStream(OutputStream stream, String encoding) throws IOException;
}
