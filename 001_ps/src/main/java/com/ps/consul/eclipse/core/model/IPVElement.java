/*
 * A model element that carries descriptions and properties. It tells whether it has a parent and
 * gives the parent's ID, and it returns its vname with or without a language and a default
 * language. Its relations can be listed by klass, or a single relation can be looked up by klass
 * together with an ID or a name.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IElementAPI;
import com.ps.xml.ID;

import java.util.List;

public interface IPVElement extends IElementAPI, IPVDescriptable, IPVPropertyContainer {
	public boolean hasParent();
	
	public ID getParentID();
	
	public String getVName();
	
	public String getVName(String language);
	
	public String getVName(String language, String defaultLang);
	
	public List<IPVRelation> getRelationListOfKlass(String klass);
	
	public boolean hasRelationOfKlassWithID(String klass, ID id);
	
	public IPVRelation getRelationOfKlassWithID(String klass, ID id);
	
	public boolean hasRelationOfKlassWithName(String klass, String name);
	
	public IPVRelation getRelationOfKlassWithName(String klass, String name);
}
