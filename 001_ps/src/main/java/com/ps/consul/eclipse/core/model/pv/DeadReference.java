/*
 * Stands in as an element when a reference cannot be resolved: each query answers false, null, an
 * empty string or a new empty collection, and each XML writer produces nothing. ElementReference
 * returns its single shared instance from getRefElement when there is no model container or the
 * target does not resolve locally, so its delegating getters need no null checks. getElement
 * compares against that instance to report null instead.
 */
package com.ps.consul.eclipse.core.model.pv;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * This class implements dummy an element reference element,
 * when a reference to a real element is not available.
 * 
 */
class DeadReference implements IPVElement {

	public boolean hasParent() {
		return false;
	}

	public ID getParentID() {
		return null;
	}

	/**
	 * A new ID is built on each call instead of being held in a field, while the name below is the
	 * same literal.
	 */
	public ID getID() {
		return new ID("DeadReference");
	}

	public String getName() {
		return "DeadReference";
	}

	public String getKlass() {
		return "ps:reference";
	}

	public boolean hasType() {
		return false;
	}

	public String getType() {
		return "";
	}

	/**
	 * The display name is the localized message ElementReference_0; the single-argument overload
	 * ignores the language and returns this same text.
	 */
	public String getVName() {
		return Messages.ElementReference_0;
	}

	public String getVName(String lang) {
		return getVName();
	}

	public ID getRestrictionID() {
		return null;
	}

	public ID getConstraintID() {
		return null;
	}

	public IPVModel getModelContainer() {
		return null;
	}

	public IPVIdentifiable getParentContainer() {
		return null;
	}

	/**
	 * Each list query builds a new empty list per call, so anything a caller adds to it is not
	 * kept and is not seen by the next call.
	 */
	public List<IPVProperty> getPropertyList() {
		return new ArrayList<IPVProperty>();
	}

	public IPVProperty getPropertyWithID(ID iD) {
		return null;
	}

	public IPVProperty getPropertyWithName(String name) {
		return null;
	}

	public List<IPVRelation> getRelationListOfID(ID iD) {
		return new ArrayList<IPVRelation>();
	}

	/**
	 * Lookups return null and the matching has-checks return false for every argument, null
	 * included, which makes a dead reference look like an element with no relations or properties.
	 */
	public IPVRelation getRelationOfIDWithID(ID relationsiD, ID iD) {
		return null;
	}

	public IPVRelation getRelationOfIDWithName(ID relationsiD, String name) {
		return null;
	}

	public List<IPVRelation> getRelationListOfKlass(String value) {
		return new ArrayList<IPVRelation>();
	}

	public IPVRelation getRelationOfKlassWithID(String klass, ID value) {
		return null;
	}

	public IPVRelation getRelationOfKlassWithName(String klass, String value) {
		return null;
	}

	public List<IPVRelations> getRelationsList() {
		return new ArrayList<IPVRelations>();
	}

	public IPVRelations getRelationsWithID(ID iD) {
		return null;
	}

	public IPVRelations getRelationsWithKlass(String klass) {
		return null;
	}

	public boolean hasConstraintID() {
		return false;
	}

	public boolean hasName() {
		return false;
	}

	public boolean hasPropertyWithID(ID iD) {
		return false;
	}

	public boolean hasPropertyWithName(String name) {
		return false;
	}

	public boolean hasRelationOfIDWithID(ID relationsiD, ID iD) {
		return false;
	}

	public boolean hasRelationOfIDWithName(ID relationsiD, String name) {
		return false;
	}

	public boolean hasRelationOfKlassWithID(String klass, ID value) {
		return false;
	}

	public boolean hasRelationOfKlassWithName(String klass, String value) {
		return false;
	}

	public boolean hasRelationsWithID(ID iD) {
		return false;
	}

	public boolean hasRelationsWithKlass(String klass) {
		return false;
	}

	/**
	 * All XML writers write nothing, so an unresolved reference adds no node, text or bytes to the
	 * given target.
	 */
	public void toXML(Node node) {}

	public boolean hasRestrictionID() {
		return false;
	}

	public void toXMLString(StringBuffer buf) {}

	public void toXMLString(StringBuffer buf, String encoding)
			throws UnsupportedEncodingException {}

	public void toXMLStream(OutputStream out) throws IOException {}

	public void toXMLStream(OutputStream out, String encoding)
			throws IOException {}

	/**
	 * Unlike the one- and no-argument getVName, this overload returns an empty string instead of
	 * the localized message.
	 */
	public String getVName(String language, String charset) {
		return "";
	}

	public List<IPVVName> getVNameList() {
		return new ArrayList<IPVVName>();
	}

	public boolean hasVNameWithID(ID value) {
		return false;
	}

	public IPVVName getVNameWithID(ID value) {
		return null;
	}

	public List<IPVDesc> getDescList() {
		return new ArrayList<IPVDesc>();
	}

	public boolean hasDescWithID(ID value) {
		return false;
	}

	public IPVDesc getDescWithID(ID value) {
		return null;
	}

	public String getText() {
		return "";
	}

	public String getText(String language) {
		return "";
	}

	public String getDesc(String language, String charset) {
		return "";
	}

	public boolean hasRelationsList() {
		return false;
	}

	public boolean hasRelationListOfID(ID value) {
		return false;
	}

	public boolean hasPropertyList() {
		return false;
	}

	public boolean hasVNameList() {
		return false;
	}

	public boolean hasDescList() {
		return false;
	}

	public String getDefault() {
		return "";
	}

	public boolean hasDefault() {
		return false;
	}

	public IPVRelations getFirstRelations() {
		return null;
	}

	public IPVRelation getFirstRelationOfID(ID value) {
		return null;
	}

	public IPVProperty getFirstProperty() {
		return null;
	}

	public IPVVName getFirstVName() {
		return null;
	}

	public IPVDesc getFirstDesc() {
		return null;
	}

	/**
	 * A new empty map is returned on every call, so values stored in the cache are lost right
	 * away.
	 */
	public Map<Object, Object> getCache() {
		return new HashMap<Object, Object>();
	}

	/**
	 * Returns null for every adapter class.
	 */
	public Object getAdapter(Class adapter) {
		return null;
	}
}
