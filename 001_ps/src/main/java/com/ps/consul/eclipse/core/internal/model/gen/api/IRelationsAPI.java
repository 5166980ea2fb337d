/*
 * Declares a relations group extending IPVIdentifiable, with an ID, a klass String and a list of
 * IPVRelation items. The items are reachable as a List, by ID, by String name or as a first item,
 * alongside the model, parent, cache and XML output.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public interface IRelationsAPI extends IPVIdentifiable
{
	public ID getID();

	/**
	 * getKlass has no has-check, and the element API takes a klass String in hasRelationsWithKlass
	 * and getRelationsWithKlass to pick a group.
	 */
	public String getKlass();

	public boolean hasRelationList();
	public List<IPVRelation> getRelationList();
	public boolean hasRelationWithID(ID id);
	public IPVRelation getRelationWithID(ID id);
	public IPVRelation getFirstRelation();
	/**
	 * Name lookup takes a String, alongside the ID lookup, each with its own has-check.
	 */
	public boolean hasRelationWithName(String name);
	public IPVRelation getRelationWithName(String name);

	public IPVModel getModelContainer();
	public IPVIdentifiable getParentContainer();
	public Map<Object,Object> getCache();

	public void toXML(Node parent);
	public void toXMLString(StringBuffer buffer);
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException;
	public void toXMLStream(OutputStream stream) throws IOException;
	public void toXMLStream(OutputStream stream, String encoding) throws IOException;
}
