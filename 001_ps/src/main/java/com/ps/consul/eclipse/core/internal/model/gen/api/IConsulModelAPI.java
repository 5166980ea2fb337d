/*
 * Declares the top-level model contract, extending IPVIdentifiable, with an ID, a version and a
 * type. It holds four child collections (properties, descriptions, restriction sets and elements),
 * each exposed as a List, by ID and as a first item. Properties and elements can also be found by
 * String name. The model reports its own model container, parent, cache map and XML output like
 * every other API here.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public interface IConsulModelAPI extends IPVIdentifiable
{
	public ID getID();

	/**
	 * Version and type have no has-check, unlike the optional elements root ID further down.
	 */
	public String getVersion();

	public String getType();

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

	public boolean hasRestSetList();
	public List<IPVRestSet> getRestSetList();
	public boolean hasRestSetWithID(ID id);
	public IPVRestSet getRestSetWithID(ID id);
	public IPVRestSet getFirstRestSet();

	/**
	 * The elements root ID is an optional ID, paired with hasElementsRootID, and is exposed apart
	 * from the element List itself.
	 */
	public ID getElementsRootID();
	public boolean hasElementsRootID();

	public boolean hasElementList();
	public List<IPVElement> getElementList();
	public boolean hasElementWithID(ID id);
	public IPVElement getElementWithID(ID id);
	public IPVElement getFirstElement();
	public boolean hasElementWithName(String name);
	public IPVElement getElementWithName(String name);

	public IPVModel getModelContainer();
	public IPVIdentifiable getParentContainer();
	public Map<Object,Object> getCache();

	/**
	 * Output goes into a DOM parent Node, a StringBuffer or an OutputStream. Only the encoding
	 * form of toXMLString declares UnsupportedEncodingException, while both stream forms declare
	 * IOException.
	 */
	public void toXML(Node parent);
	public void toXMLString(StringBuffer buffer);
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException;
	public void toXMLStream(OutputStream stream) throws IOException;
	public void toXMLStream(OutputStream stream, String encoding) throws IOException;
}
