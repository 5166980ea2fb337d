/*
 * Declares the element contract, extending IPVNameable, with an ID, an optional restriction ID,
 * name, type, default value and constraint ID, and a klass String. It holds four child groups:
 * relations, properties, VNames and descriptions. Relations are nested, so the element exposes its
 * relations groups and also, given an ID, the IPVRelation items inside one group.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVNameable;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public interface IElementAPI extends IPVNameable
{	
	public ID getID();
	public ID getRestrictionID();
	public boolean hasRestrictionID();

	public String getName();
	public boolean hasName();

	public String getType();
	public boolean hasType();

	/**
	 * getKlass has no has-check, while the name, type and default String getters around it each
	 * pair with one.
	 */
	public String getKlass();

	public String getDefault();
	public boolean hasDefault();

	public ID getConstraintID();
	public boolean hasConstraintID();

	public boolean hasRelationsList();
	public List<IPVRelations> getRelationsList();
	public boolean hasRelationsWithID(ID id);
	public IPVRelations getRelationsWithID(ID id);
	public IPVRelations getFirstRelations();
	/**
	 * Relations groups can also be picked by a klass String, besides lookup by ID.
	 */
	public boolean hasRelationsWithKlass(String klass);
	public IPVRelations getRelationsWithKlass(String klass);
	/**
	 * These OfID methods take an ID first and return either the List of IPVRelation under it, or
	 * one relation narrowed by a second ID or by a name. A single relation is therefore reached in
	 * two steps, through the group ID and then the relation's ID or name.
	 */
	public boolean hasRelationListOfID(ID id);
	public List<IPVRelation> getRelationListOfID(ID id);
	public boolean hasRelationOfIDWithID(ID id, ID relationId);
	public IPVRelation getRelationOfIDWithID(ID id, ID relationId);
	public boolean hasRelationOfIDWithName(ID id, String name);
	public IPVRelation getRelationOfIDWithName(ID id, String name);
	public IPVRelation getFirstRelationOfID(ID id);

	public boolean hasPropertyList();
	public List<IPVProperty> getPropertyList();
	public boolean hasPropertyWithID(ID id);
	public IPVProperty getPropertyWithID(ID id);
	public IPVProperty getFirstProperty();
	public boolean hasPropertyWithName(String name);
	public IPVProperty getPropertyWithName(String name);

	public boolean hasVNameList();
	public List<IPVVName> getVNameList();
	public boolean hasVNameWithID(ID id);
	public IPVVName getVNameWithID(ID id);
	public IPVVName getFirstVName();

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
