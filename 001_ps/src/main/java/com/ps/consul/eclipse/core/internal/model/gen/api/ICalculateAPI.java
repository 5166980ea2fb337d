/*
 * Declares a read and serialize contract for a computed value that extends IPVValue. It carries an
 * ID with an optional restriction ID and type, and scripts and descriptions reachable as ordered
 * Lists, by ID or as a first item. It also gives links up to the owning model and parent, a cache
 * map, and XML output. It declares no setters, so state reaches an implementation some other way.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public interface ICalculateAPI extends IPVValue
{
	public ID getID();
	public ID getRestrictionID();
	public boolean hasRestrictionID();

	public String getType();
	public boolean hasType();

	public boolean hasScriptList();
	/**
	 * Scripts come back as a List of IPVScript, and a single script is looked up by ID with a
	 * has-check paired to that lookup.
	 */
	public List<IPVScript> getScriptList();
	public boolean hasScriptWithID(ID id);
	public IPVScript getScriptWithID(ID id);
	public IPVScript getFirstScript();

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
	/**
	 * Only the overload that takes an encoding name declares UnsupportedEncodingException, so the
	 * plain StringBuffer form needs no handler.
	 */
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException;
	public void toXMLStream(OutputStream stream) throws IOException;
	public void toXMLStream(OutputStream stream, String encoding) throws IOException;
}
