/*
 * Holds one model element as a set of scalar attributes plus four ordered child collections
 * (relations, properties, vnames and descs), each keyed by the string form of the child's ID. IDs
 * are stored as strings and rebuilt as ID objects when read. Children are attached through the add
 * methods, which key them by ID and set this element as their parent container. Refresh and reset
 * calls cascade from the element to every child. An element can be built by copying another one,
 * loaded from a DOM node, or cleared and refilled with fromObject; fromXML and fromObject then
 * report the change to a ConsulModel parent along with a snapshot of the prior state. The same
 * data can be written out as DOM nodes, as text in a StringBuffer, or as bytes on an OutputStream.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalElement;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.object.MappedList;
import com.ps.object.PooledString;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;
import com.ps.xml.XMLString;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * An element of an entity. The element holds all data related to an element of
 * the consul model.
 */
public class Element extends InternalElement {
	/**
	 * The element's ID is kept as a string and starts as the string of ID.EMPTY, which hasID
	 * treats as "no ID". Every getID call builds a fresh ID object from this string, so callers
	 * never share the stored value.
	 */
	private String m_ID = ID.EMPTY.toString();
	/**
	 * Stays null until a restriction is set. While it is null, getRestrictionID reports ID.EMPTY
	 * rather than null.
	 */
	private String m_RestrictionID = null;
	private String m_Name = null;
	private String m_Type = null;
	/**
	 * Unlike the other text fields, this one starts as "" instead of null, so getKlass can return
	 * it without a null check. After setKlass(null) the field holds null, and getKlass returns
	 * null as it is.
	 */
	private String m_Klass = "";
	private String m_Default = null;
	private String m_ConstraintID = null;

	/**
	 * Relations children in list order, found by the string form of their ID. The map stays null
	 * until something first goes through internalGetIDRelationsMap, so an element with no
	 * relations allocates nothing.
	 */
	private MappedList<String, IPVRelations> m_IDRelationsMap = null;

	/**
	 * Lets the read-only paths (getRelationsList, the lookups, reset, refresh and serialization)
	 * test whether the map exists without creating it.
	 */
	private boolean internalHasIDRelationsMap() {
		if (m_IDRelationsMap != null) {
			return true;
		}
		return false;
	}

	/**
	 * Creates the map on first use, so any caller that reaches the map through this method
	 * allocates it, even when it only wants to read. refreshRelations and the add, move and
	 * ID-delegating methods all go through here.
	 */
	private MappedList<String, IPVRelations> internalGetIDRelationsMap() {
		if (!internalHasIDRelationsMap()) {
			m_IDRelationsMap = new MappedList<String, IPVRelations>();
		}
		return m_IDRelationsMap;
	}

	/**
	 * Property children keyed by ID string in list order. Like the relations map, it is created
	 * lazily and read without allocation through internalHasIDPropertyMap.
	 */
	private MappedList<String, IPVProperty> m_IDPropertyMap = null;

	private boolean internalHasIDPropertyMap() {
		if (m_IDPropertyMap != null) {
			return true;
		}
		return false;
	}

	/**
	 * Allocates the property map on first call. Reset, refresh and the writers check
	 * internalHasIDPropertyMap first, so they never create an empty map.
	 */
	private MappedList<String, IPVProperty> internalGetIDPropertyMap() {
		if (!internalHasIDPropertyMap()) {
			m_IDPropertyMap = new MappedList<String, IPVProperty>();
		}
		return m_IDPropertyMap;
	}

	/**
	 * VName children keyed by ID string. The map is null until the first add, refresh or move.
	 */
	private MappedList<String, IPVVName> m_IDVNameMap = null;

	private boolean internalHasIDVNameMap() {
		if (m_IDVNameMap != null) {
			return true;
		}
		return false;
	}

	private MappedList<String, IPVVName> internalGetIDVNameMap() {
		if (!internalHasIDVNameMap()) {
			m_IDVNameMap = new MappedList<String, IPVVName>();
		}
		return m_IDVNameMap;
	}

	/**
	 * Desc children keyed by ID string, created lazily in the same way as the other three maps.
	 */
	private MappedList<String, IPVDesc> m_IDDescMap = null;

	private boolean internalHasIDDescMap() {
		if (m_IDDescMap != null) {
			return true;
		}
		return false;
	}

	private MappedList<String, IPVDesc> internalGetIDDescMap() {
		if (!internalHasIDDescMap()) {
			m_IDDescMap = new MappedList<String, IPVDesc>();
		}
		return m_IDDescMap;
	}

	/**
	 * The container that holds this element, set through setParentContainer. getModelContainer
	 * walks up through it, while clear leaves it untouched and dispose sets it back to null.
	 */
	private IPVIdentifiable m_Parent = null;
	/**
	 * A scratch map handed out by getCache. It is created on demand and thrown away by reset
	 * through clearCache, so anything stored there lives only until the next reset.
	 */
	private Map<Object, Object> m_Cache = null;

	/**
	 * a default empty element
	 */
	public Element() {
		// Replaces the initial EMPTY string with the string form of a newly constructed ID.
		setID(new ID());
	}

	/**
	 * a copy of the given element
	 * 
	 * @param copy
	 *            an element
	 */
	public Element(IPVElement copy) {
		// Copies the scalar fields straight from the source, bypassing the setters. A null ID in
		// the source stays null here, and name, type, class and default are taken as getName and
		// the other getters return them. Each child is turned into a new object through
		// ModelFactory and attached with the matching add method, which sets this element as its
		// parent.
		if (copy.getID() != null) {
			m_ID = copy.getID().toString();
		} else {
			m_ID = null;
		}
		if (copy.getRestrictionID() != null) {
			m_RestrictionID = copy.getRestrictionID().toString();
		} else {
			m_RestrictionID = null;
		}
		m_Name = copy.getName();
		m_Type = copy.getType();
		m_Klass = copy.getKlass();
		m_Default = copy.getDefault();
		if (copy.getConstraintID() != null) {
			m_ConstraintID = copy.getConstraintID().toString();
		} else {
			m_ConstraintID = null;
		}
		// Children are added in the source's list order. A child whose ID repeats an earlier one
		// replaces that entry, because the add method first removes any existing key.
		Iterator<IPVRelations> relationsIter = copy.getRelationsList()
				.iterator();
		while (relationsIter.hasNext()) {
			IPVRelations value = relationsIter.next();
			Relations item = getFactory().newRelations(value);
			addRelations(item);
		}
		Iterator<IPVProperty> propertyIter = copy.getPropertyList().iterator();
		while (propertyIter.hasNext()) {
			IPVProperty value = propertyIter.next();
			Property item = getFactory().newProperty(value);
			addProperty(item);
		}
		Iterator<IPVVName> vnameIter = copy.getVNameList().iterator();
		while (vnameIter.hasNext()) {
			IPVVName value = vnameIter.next();
			VName item = getFactory().newVName(value);
			addVName(item);
		}
		Iterator<IPVDesc> descIter = copy.getDescList().iterator();
		while (descIter.hasNext()) {
			IPVDesc value = descIter.next();
			Desc item = getFactory().newDesc(value);
			addDesc(item);
		}
	}

	/**
	 * an initialized element
	 * 
	 * @param id
	 *            the id of this element
	 * @param restrictionid
	 *            the restriction definition id
	 * @param name
	 *            the name of this element
	 * @param type
	 *            the type of this element
	 * @param klass
	 *            the consul class of this element
	 * @param def
	 *            the default type string
	 * @param constraintid
	 *            the constraint which limits this element
	 */
	public Element(ID id, ID restrictionid, String name, String type,
			String klass, String def, ID constraintid) {
		// Each argument is applied only if it is non-null and not empty (ID.EMPTY or "");
		// otherwise the field keeps its initial value. For example, klass "" leaves m_Klass at "",
		// and restrictionid ID.EMPTY leaves the restriction unset.
		if (id != null && !id.equals(ID.EMPTY)) {
			setID(id);
		}
		if (restrictionid != null && !restrictionid.equals(ID.EMPTY)) {
			setRestrictionID(restrictionid);
		}
		if (name != null && !name.equals("")) {
			setName(name);
		}
		if (type != null && !type.equals("")) {
			setType(type);
		}
		if (klass != null && !klass.equals("")) {
			setKlass(klass);
		}
		if (def != null && !def.equals("")) {
			setDefault(def);
		}
		if (constraintid != null && !constraintid.equals(ID.EMPTY)) {
			setConstraintID(constraintid);
		}
		// If no usable id was passed, m_ID still holds the EMPTY string, so hasID is false and a
		// new ID is generated here.
		if (!hasID()) {
			setID(new ID());
		}
	}

	/**
	 * create an element using {@link #fromXML(org.w3c.dom.Node)}
	 * 
	 * @param node
	 *            the node to load
	 */
	public Element(Node node) {
		// Everything is loaded by fromXML. Because no parent container is set during construction,
		// fromXML sends no refreshElement notification here.
		fromXML(node);
	}

	/**
	 * the id of this element
	 * 
	 * @return the id of this element or null if no id is stored
	 */
	public ID getID() {
		// Returns null only when m_ID is null. That happens after setID(null), or after copying
		// from an object whose getID returned null.
		ID res = null;
		if (m_ID != null) {
			res = new ID(m_ID);
		}
		return res;
	}

	/**
	 * sets the id of this element
	 * 
	 * @param value
	 *            the new id
	 * 
	 * @return the old id
	 */
	public ID setID(ID value) {
		// The previous value is read before the field is overwritten, so the caller gets the old
		// ID; a null value stores null.
		ID ret = getID();
		if (value != null) {
			m_ID = value.toString();
		} else {
			m_ID = null;
		}
		return ret;
	}

	/**
	 * if an valid id defined
	 * 
	 * @return true if an valid id is defined in this element false no valid id
	 *         is defined (the id is null or the id equals
	 *         {@link ID#EMPTY ID.EMPTY})
	 */
	protected boolean hasID() {
		// Compares string forms, so any ID whose toString matches that of ID.EMPTY counts as
		// absent, the same as null. The writers use this to decide whether to emit the id
		// attribute.
		if (m_ID != null && !m_ID.equals(ID.EMPTY.toString())) {
			return true;
		}
		return false;
	}

	/**
	 * the restriction id
	 * 
	 * @return the id of the definition which restricts this element an empty
	 *         id if no restriction id is defined
	 */
	public ID getRestrictionID() {
		// Unlike getID, this never returns null: an unset restriction comes back as ID.EMPTY. Any
		// other value is returned as a new ID built from the stored string.
		return m_RestrictionID != null ? new ID(m_RestrictionID) : ID.EMPTY;
	}

	/**
	 * set the restriction id
	 * 
	 * @param value
	 *            the new id of the definition which restricts this element
	 * 
	 * @return the old restriction id an empty id if no id is defined before
	 */
	public ID setRestrictionID(ID value) {
		// Returns the previous restriction, which is ID.EMPTY if none was set before. Passing null
		// clears the field, exactly like unsetRestrictionID.
		ID ret = getRestrictionID();
		if (value != null) {
			m_RestrictionID = value.toString();
		} else {
			m_RestrictionID = null;
		}
		return ret;
	}

	/**
	 * if the restriction id is defined
	 * 
	 * @return true if the restriction id ist not empty and not null false if
	 *         the restriction id is empty or not defined
	 */
	public boolean hasRestrictionID() {
		// False both when the field is null and when it holds the EMPTY string (for example after
		// setRestrictionID(ID.EMPTY)). The writers skip the restriction attribute in both cases.
		if (m_RestrictionID != null
				&& !m_RestrictionID.equals(ID.EMPTY.toString())) {
			return true;
		}
		return false;
	}

	/**
	 * unset the restriction id is the same as set an empty id
	 * 
	 * @return the old restriction id
	 */
	public ID unsetRestrictionID() {
		// The old value is captured before the field is nulled, so the caller gets back what was
		// there.
		ID ret = getRestrictionID();
		m_RestrictionID = null;
		return ret;
	}

	/**
	 * the name of this element
	 * 
	 * @return the name of this element if no name is defined an empty string is
	 *         returned
	 */
	public String getName() {
		// Maps null to "" so that callers never see null. hasName is what tells an unset name from
		// a set one.
		return m_Name != null ? m_Name : "";
	}

	/**
	 * set the name of this element.
	 * 
	 * @param value
	 *            the new element name
	 * 
	 * @return the old name of the element. if no name is defined before an
	 *         empty string is returned
	 */
	public String setName(String value) {
		// The name is stored as given, while setType, setKlass and setDefault store the result of
		// PooledString.pool.
		String ret = getName();
		if (value != null) {
			m_Name = value;
		} else {
			m_Name = null;
		}
		return ret;
	}

	/**
	 * if the name is defined
	 * 
	 * @return true if the name is defined false if no name is defined and the
	 *         name equals the empty string
	 */
	public boolean hasName() {
		// Treats "" the same as unset, so an element named "" writes no name attribute.
		if (m_Name != null && !m_Name.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * unset the name of this element. this is the same as setting the name to
	 * the empty string
	 * 
	 * @return the old name if no name is defined before an empty string is
	 *         returned
	 */
	public String unsetName() {
		String ret = getName();
		m_Name = null;
		return ret;
	}

	/**
	 * the type of this element
	 * 
	 * @return the type of the element if no type is defined an empty string is
	 *         returned
	 */
	public String getType() {
		// Returns "" while m_Type is null, which is the state after construction, clear or
		// unsetType.
		return m_Type != null ? m_Type : "";
	}

	/**
	 * set the type of this element
	 * 
	 * @param value
	 *            the new type
	 * 
	 * @return the old type if no type is defined before the empty string is
	 *         returned
	 */
	public String setType(String value) {
		// The old type is captured before the new value is stored, so the returned string reflects
		// the state before this call.
		String ret = getType();
		if (value != null) {
			// Stores the string returned by PooledString.pool(value) rather than value itself.
			m_Type = PooledString.pool(value);
		} else {
			m_Type = null;
		}
		return ret;
	}

	/**
	 * if the type is defined
	 * 
	 * @return true if the type is defined before false if the type is not
	 *         defined or the type is equals the empty string
	 */
	public boolean hasType() {
		if (m_Type != null && !m_Type.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * unset the type of this element. this is the same as setting the type to
	 * the empty string
	 * 
	 * @return the old type if the type is not defined before the empty string
	 *         is returned
	 */
	public String unsetType() {
		String ret = getType();
		m_Type = null;
		return ret;
	}

	/**
	 * the class of this element. The class of an elements describes a elements
	 * type using the consul primitives.
	 * 
	 * @return the consul primitives which are used to describe this elements
	 *         type if no class is defined before an empty string is returned
	 */
	public String getKlass() {
		// Returns the raw field with no null-to-empty mapping. It is "" after construction or
		// clear, and null only after setKlass(null).
		return m_Klass;
	}

	/**
	 * set the new class of this element
	 * 
	 * @param value
	 *            the consul primitives which are used to describe this elements
	 *            type
	 * 
	 * @return the old class of this elements. if no class is defined before an
	 *         empty string is returned
	 */
	public String setKlass(String value) {
		// Returns the previous class string as stored, so it is "" when the class was never set
		// and null if it was set to null.
		String ret = getKlass();
		if (value != null) {
			m_Klass = PooledString.pool(value);
		} else {
			m_Klass = null;
		}
		return ret;
	}

	/**
	 * if the class of this element is set
	 * 
	 * @return true if the class of this element is set before false the class
	 *         of this element is not set or the class equals the empty string
	 */
	protected boolean hasKlass() {
		// False for both null and "". The writers use it to skip the class attribute.
		if (m_Klass != null && !m_Klass.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * the default enumerated literals
	 * 
	 * @return the default enumerated literals if no default enumerated
	 *         literals are defined yet an empty string is returned
	 */
	public String getDefault() {
		// Maps a null default to "", matching getName and getType.
		return m_Default != null ? m_Default : "";
	}

	/**
	 * set the default enumerated literals
	 * 
	 * @param value
	 *            the new default enumerated literals
	 * 
	 * @return the old default enumerated literals if no a default literals are
	 *         defined before an empty string is returned
	 */
	public String setDefault(String value) {
		// The value is pooled before being stored, and null clears the field.
		String ret = getDefault();
		if (value != null) {
			m_Default = PooledString.pool(value);
		} else {
			m_Default = null;
		}
		return ret;
	}

	/**
	 * if the default enumerated literals are defined
	 * 
	 * @return true if the default enumerated literals are defined before false
	 *         if no default enumerated literals are defined before or its equal
	 *         the empty string
	 */
	public boolean hasDefault() {
		// False for null or "". This is why a default of "" written out by this element reads back
		// as unset.
		if (m_Default != null && !m_Default.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * unset the a default enumerated literals are defined before. this is the
	 * same as set an empty string
	 * 
	 * @return the old default enumerated literals if no default enumerated
	 *         literals are defined before an empty string is returned
	 */
	public String unsetDefault() {
		String ret = getDefault();
		m_Default = null;
		return ret;
	}

	/**
	 * the id of a definition which defines the constraint of this element
	 * 
	 * @return the constraint of a value of this element. if no constraint is
	 *         defined yet the empty id is returned
	 */
	public ID getConstraintID() {
		// Same convention as getRestrictionID: ID.EMPTY when unset, otherwise a fresh ID built
		// from the stored string.
		return m_ConstraintID != null ? new ID(m_ConstraintID) : ID.EMPTY;
	}

	/**
	 * set a new constraint to this element
	 * 
	 * @param value
	 *            the id of the definition which defines the the constraint of a
	 *            value of this element
	 * 
	 * @return the old id of the definition which defines the the constraint of
	 *         a value of this element. if no constraint is defined before an
	 *         empty id is returned
	 */
	public ID setConstraintID(ID value) {
		// Returns the old constraint, or ID.EMPTY if none was set. Passing null clears the
		// constraint.
		ID ret = getConstraintID();
		if (value != null) {
			m_ConstraintID = value.toString();
		} else {
			m_ConstraintID = null;
		}
		return ret;
	}

	/**
	 * if a constraint for this element defined before
	 * 
	 * @return true if a constraint for this element is defined before false no
	 *         constraint is defined before or it equals an empty id
	 */
	public boolean hasConstraintID() {
		// Counts an ID that prints the same as ID.EMPTY as absent, so the constraint attribute is
		// written only for a real ID.
		if (m_ConstraintID != null
				&& !m_ConstraintID.equals(ID.EMPTY.toString())) {
			return true;
		}
		return false;
	}

	/**
	 * unset the constraint of this element. this is the same as set the
	 * constraint to an empty id.
	 * 
	 * @return the old id of the definition which defines the the constraint of
	 *         a value of this element if no constraint ID is defined before an
	 *         empty id is returned
	 */
	public ID unsetConstraintID() {
		ID ret = getConstraintID();
		m_ConstraintID = null;
		return ret;
	}

	private void internalAddRelations(IPVRelations item) {

	}

	private void internalRemRelations(IPVRelations item) {

	}

	/**
	 * Brings the map up to date after a child changes. With item null, the old child is removed.
	 * Otherwise, if the item's ID is not yet a key: when old is null, has no ID or has the same
	 * ID, the item is stored under its ID. When old has a different ID, the item is placed using
	 * old's key and old is then removed. For example, if old "a" is renamed to item "b", the map
	 * runs put("a","b",item) and then removes "a". If the item's ID is already a key, the map is
	 * left as it is.
	 */
	public void refreshRelations(IPVRelations item, IPVRelations old) {
		super.refreshRelations(item, old);
		// The null-item case handles a child that has disappeared. remRelations drops its key and
		// clears the parent of old.
		if (item == null) {
			if (old != null) {
				remRelations(old);
			}
		} else {
			String id = item.getID().toString();
			if (!internalGetIDRelationsMap().containsKey(id)) {
				if (old == null || old.getID() == null
						|| old.getID().toString().equals(id)) {
					internalGetIDRelationsMap().put(id, item);
				} else {
					internalGetIDRelationsMap().put(old.getID().toString(), id,
							item);
					remRelations(old);
				}
			}
			internalRemRelations(old);
			internalAddRelations(item);
			// After the map is updated, the child refreshes itself, if it is a BaseIdentifiable,
			// so its own children follow.
			if (item instanceof BaseIdentifiable) {
				((BaseIdentifiable) item).refresh();
			}
		}
	}

	/**
	 * The item must be a Relations object, because of the casts. An existing entry with the same
	 * ID string is removed first, so a later add with that ID replaces the earlier child rather
	 * than adding a duplicate key. Setting the parent ties the child to this element, and the same
	 * object is returned.
	 */
	public Relations addRelations(IPVRelations item) {
		String key = item.getID().toString();
		if (internalGetIDRelationsMap().containsKey(key)) {
			internalGetIDRelationsMap().removeKey(key);
		}
		internalGetIDRelationsMap().put(key, item);
		((Relations) item).setParentContainer(this);
		internalAddRelations(item);
		return (Relations) item;
	}

	/**
	 * Like the one-argument add, but MappedList places the item by prev's key. A null prev passes
	 * a null predecessor key.
	 */
	public Relations addRelations(IPVRelations item, IPVRelations prev) {
		String prevKey = prev != null ? prev.getID().toString() : null;
		String key = item.getID().toString();
		if (internalGetIDRelationsMap().containsKey(key)) {
			internalGetIDRelationsMap().removeKey(key);
		}
		internalGetIDRelationsMap().put(prevKey, key, item);
		((Relations) item).setParentContainer(this);
		internalAddRelations(item);
		return (Relations) item;
	}

	/**
	 * Repositions a child by removing its key and inserting it again with prev's key (null when
	 * prev is null). Unlike add, it does not touch the child's parent container.
	 */
	public void moveRelations(IPVRelations item, IPVRelations prev) {
		String prevKey = prev != null ? prev.getID().toString() : null;
		String key = item.getID().toString();
		internalGetIDRelationsMap().removeKey(key);
		internalGetIDRelationsMap().put(prevKey, key, item);
	}

	/**
	 * Passes a null predecessor, so the item is placed by MappedList's handling of a null previous
	 * key.
	 */
	public void moveupRelations(IPVRelations item) {
		moveRelations(item, null);
	}

	/**
	 * Looks the child up by the item's ID string and returns whatever is stored under that key,
	 * which is null if the map was never created. The parent of the passed item is cleared in
	 * every case, even when nothing was stored under its ID.
	 */
	public Relations remRelations(IPVRelations item) {
		Relations tmp = null;
		String id = item.getID().toString();
		if (internalHasIDRelationsMap()) {
			tmp = (Relations) internalGetIDRelationsMap().get(id);
			internalGetIDRelationsMap().removeKey(id);
		}
		internalRemRelations(item);
		((Relations) item).setParentContainer(null);
		return tmp;
	}

	/**
	 * Goes through getRelationsList, so it never allocates the map; no map and an empty map both
	 * give false.
	 */
	public boolean hasRelationsList() {
		if (getRelationsList().isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * When the map exists, the map itself is returned as the List, not a copy, so adds and
	 * removals show up through this reference. Without a map the result is Collections.emptyList,
	 * which cannot be modified.
	 */
	public List<IPVRelations> getRelationsList() {
		List<IPVRelations> res = Collections.emptyList();
		if (internalHasIDRelationsMap()) {
			res = internalGetIDRelationsMap();
		}
		return res;
	}

	/**
	 * Because && binds tighter than ?:, this reads as (map exists and value is non-null) ?
	 * containsKey : false, so a null value or a missing map gives false without allocating
	 * anything.
	 */
	public boolean hasRelationsWithID(ID value) {
		return internalHasIDRelationsMap() && value != null ? internalGetIDRelationsMap()
				.containsKey(value.toString())
				: false;
	}

	/**
	 * Returns null for a null value, a missing map or an unknown key. The key is value.toString(),
	 * the same form the add methods use.
	 */
	public IPVRelations getRelationsWithID(ID value) {
		IPVRelations ret = null;
		if (internalHasIDRelationsMap() && value != null) {
			ret = internalGetIDRelationsMap().get(
					value.toString());
		}
		return ret;
	}

	/**
	 * Returns the first child in list order, or null when there are none. Checking
	 * hasRelationsList first avoids calling get(0) on an empty list.
	 */
	public IPVRelations getFirstRelations() {
		IPVRelations item = null;
		if (hasRelationsList()) {
			item = getRelationsList().get(0);
		}
		return item;
	}

	/**
	 * A linear scan comparing value.equals(item.getKlass()). A null value returns false at once,
	 * and a child whose class is null never matches.
	 */
	public boolean hasRelationsWithKlass(String value) {
		if (internalHasIDRelationsMap() && value != null) {
			for (Iterator<IPVRelations> iter = internalGetIDRelationsMap()
					.iterator(); iter.hasNext();) {
				IPVRelations item = iter.next();
				if (value.equals(item.getKlass())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The loop condition also tests ret == null, so the scan stops at the first match in list
	 * order and later children with the same class are never returned.
	 */
	public IPVRelations getRelationsWithKlass(String value) {
		IPVRelations ret = null;
		if (internalHasIDRelationsMap() && value != null) {
			for (Iterator<IPVRelations> iter = internalGetIDRelationsMap()
					.iterator(); ret == null && iter.hasNext();) {
				IPVRelations item = iter.next();
				if (value.equals(item.getKlass())) {
					ret = item;
				}
			}
		}
		return ret;
	}

	/**
	 * Runs the base refresh, then passes the change on to the Relations child stored under value.
	 * There is no presence check, so a relations child with this ID must already be present.
	 */
	public void refreshRelationOfID(ID value, IPVRelation item, IPVRelation old) {
		super.refreshRelationOfID(value, item, old);
		((Relations) internalGetIDRelationsMap().get(value.toString()))
				.refreshRelation(item, old);
	}

	/**
	 * Hands the relation to the Relations child with this ID and returns what its addRelation
	 * returns. The child is looked up without a presence check.
	 */
	public Relation addRelationToID(ID value, IPVRelation item) {
		return ((Relations) internalGetIDRelationsMap().get(value.toString()))
				.addRelation(item);
	}

	public Relation addRelationToID(ID value, IPVRelation item,
			IPVRelation prev) {
		return ((Relations) internalGetIDRelationsMap().get(value.toString()))
				.addRelation(item, prev);
	}

	/**
	 * Moves a relation within the Relations child identified by value, relying on its moveRelation
	 * for the placement.
	 */
	public void moveRelationInID(ID value, IPVRelation item, IPVRelation prev) {
		((Relations) internalGetIDRelationsMap().get(value.toString()))
				.moveRelation(item, prev);
	}

	public void moveupRelationInID(ID value, IPVRelation item) {
		((Relations) internalGetIDRelationsMap().get(value.toString()))
				.moveupRelation(item);
	}

	/**
	 * Removes the relation from the Relations child identified by value and returns that child's
	 * result.
	 */
	public Relation remRelationFromID(ID value, IPVRelation item) {
		return ((Relations) internalGetIDRelationsMap().get(value.toString()))
				.remRelation(item);
	}

	/**
	 * Unlike the methods above, this checks first with hasRelationsWithID, so an unknown or null
	 * ID gives false instead of reaching a missing child.
	 */
	public boolean hasRelationListOfID(ID value) {
		boolean ret = false;
		if (hasRelationsWithID(value)) {
			ret = !internalGetIDRelationsMap().get(
					value.toString()).getRelationList().isEmpty();
		}
		return ret;
	}

	/**
	 * Returns the child's live relation list when the relations ID is known, and an unmodifiable
	 * empty list otherwise.
	 */
	public List<IPVRelation> getRelationListOfID(ID value) {
		if (hasRelationsWithID(value)) {
			return internalGetIDRelationsMap().get(
					value.toString()).getRelationList();
		}
		return Collections.emptyList();
	}

	/**
	 * False if no relations child has the identifier; otherwise the lookup of value is left to
	 * that child's hasRelationWithID.
	 */
	public boolean hasRelationOfIDWithID(ID identifier, ID value) {
		boolean res = false;
		if (hasRelationsWithID(identifier)) {
			res = (internalGetIDRelationsMap().get(
					identifier.toString()).hasRelationWithID(value));
		}
		return res;
	}

	/**
	 * Returns null when the relations ID is unknown; otherwise it returns whatever the child's
	 * getRelationWithID gives back.
	 */
	public IPVRelation getRelationOfIDWithID(ID identifier, ID value) {
		if (hasRelationsWithID(identifier)) {
			return (internalGetIDRelationsMap().get(
					identifier.toString()).getRelationWithID(value));
		}
		return null;
	}

	/**
	 * Looks for a relation by name inside one relations child, and gives false when the identifier
	 * is unknown.
	 */
	public boolean hasRelationOfIDWithName(ID identifier, String value) {
		boolean res = false;
		if (hasRelationsWithID(identifier)) {
			res = (internalGetIDRelationsMap().get(
					identifier.toString()).hasRelationWithName(value));
		}
		return res;
	}

	public IPVRelation getRelationOfIDWithName(ID identifier, String value) {
		if (hasRelationsWithID(identifier)) {
			return (internalGetIDRelationsMap().get(
					identifier.toString()).getRelationWithName(value));
		}
		return null;
	}

	/**
	 * Combines the guarded checks, so it returns null both for an unknown ID and for a relations
	 * child with no relations.
	 */
	public IPVRelation getFirstRelationOfID(ID value) {
		IPVRelation item = null;
		if (hasRelationListOfID(value)) {
			item = getRelationListOfID(value).get(0);
		}
		return item;
	}

	private void internalAddProperty(IPVProperty item) {

	}

	private void internalRemProperty(IPVProperty item) {

	}

	/**
	 * Works like refreshRelations for properties. A null item removes old. An item whose ID is not
	 * yet a key is either appended or, when old has a different ID, inserted using old's key
	 * before old is removed, so a property whose ID changed keeps its position.
	 */
	public void refreshProperty(IPVProperty item, IPVProperty old) {
		super.refreshProperty(item, old);
		if (item == null) {
			if (old != null) {
				remProperty(old);
			}
		} else {
			String id = item.getID().toString();
			if (!internalGetIDPropertyMap().containsKey(id)) {
				if (old == null || old.getID() == null
						|| old.getID().toString().equals(id)) {
					internalGetIDPropertyMap().put(id, item);
				} else {
					internalGetIDPropertyMap().put(old.getID().toString(), id,
							item);
					remProperty(old);
				}
			}
			internalRemProperty(old);
			internalAddProperty(item);
			if (item instanceof BaseIdentifiable) {
				((BaseIdentifiable) item).refresh();
			}
		}
	}

	/**
	 * The item must be a Property. A previous entry with the same ID string is dropped before the
	 * new one is stored, so IDs stay unique in the property map.
	 */
	public Property addProperty(IPVProperty item) {
		String key = item.getID().toString();
		if (internalGetIDPropertyMap().containsKey(key)) {
			internalGetIDPropertyMap().removeKey(key);
		}
		internalGetIDPropertyMap().put(key, item);
		((Property) item).setParentContainer(this);
		internalAddProperty(item);
		return (Property) item;
	}

	/**
	 * Places the property using prev's key; a null prev gives a null predecessor key to
	 * MappedList.
	 */
	public Property addProperty(IPVProperty item, IPVProperty prev) {
		String prevKey = prev != null ? prev.getID().toString() : null;
		String key = item.getID().toString();
		if (internalGetIDPropertyMap().containsKey(key)) {
			internalGetIDPropertyMap().removeKey(key);
		}
		internalGetIDPropertyMap().put(prevKey, key, item);
		((Property) item).setParentContainer(this);
		internalAddProperty(item);
		return (Property) item;
	}

	/**
	 * Reorders without changing the parent: the key is removed and stored again next to prev's
	 * key.
	 */
	public void moveProperty(IPVProperty item, IPVProperty prev) {
		String prevKey = prev != null ? prev.getID().toString() : null;
		String key = item.getID().toString();
		internalGetIDPropertyMap().removeKey(key);
		internalGetIDPropertyMap().put(prevKey, key, item);
	}

	public void moveupProperty(IPVProperty item) {
		moveProperty(item, null);
	}

	/**
	 * Returns the property stored under the item's ID, or null. It never creates the map, and it
	 * always clears the passed item's parent.
	 */
	public Property remProperty(IPVProperty item) {
		Property tmp = null;
		String id = item.getID().toString();
		if (internalHasIDPropertyMap()) {
			tmp = (Property) internalGetIDPropertyMap().get(id);
			internalGetIDPropertyMap().removeKey(id);
		}
		internalRemProperty(item);
		((Property) item).setParentContainer(null);
		return tmp;
	}

	/**
	 * True only when at least one property exists. The check reads through getPropertyList, so it
	 * never allocates.
	 */
	public boolean hasPropertyList() {
		if (getPropertyList().isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the live map as a List when it exists, otherwise an immutable empty list.
	 */
	public List<IPVProperty> getPropertyList() {
		List<IPVProperty> res = Collections.emptyList();
		if (internalHasIDPropertyMap()) {
			res = internalGetIDPropertyMap();
		}
		return res;
	}

	/**
	 * Null-safe and allocation-free; the ?: applies to the whole && condition.
	 */
	public boolean hasPropertyWithID(ID value) {
		return internalHasIDPropertyMap() && value != null ? internalGetIDPropertyMap()
				.containsKey(value.toString())
				: false;
	}

	public IPVProperty getPropertyWithID(ID value) {
		IPVProperty ret = null;
		if (internalHasIDPropertyMap() && value != null) {
			ret = internalGetIDPropertyMap().get(value.toString());
		}
		return ret;
	}

	/**
	 * Returns the first property in list order, or null when there are none.
	 */
	public IPVProperty getFirstProperty() {
		IPVProperty item = null;
		if (hasPropertyList()) {
			item = getPropertyList().get(0);
		}
		return item;
	}

	/**
	 * Matches on getName rather than on the class used for relations. The linear scan means the
	 * cost grows with the number of properties.
	 */
	public boolean hasPropertyWithName(String value) {
		if (internalHasIDPropertyMap() && value != null) {
			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap()
					.iterator(); iter.hasNext();) {
				IPVProperty item = iter.next();
				if (value.equals(item.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Stops at the first property whose name equals value; null is returned for a null value or
	 * when nothing matches.
	 */
	public IPVProperty getPropertyWithName(String value) {
		IPVProperty ret = null;
		if (internalHasIDPropertyMap() && value != null) {
			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap()
					.iterator(); ret == null && iter.hasNext();) {
				IPVProperty item = iter.next();
				if (value.equals(item.getName())) {
					ret = item;
				}
			}
		}
		return ret;
	}

	private void internalAddVName(IPVVName item) {

	}

	private void internalRemVName(IPVVName item) {

	}

	/**
	 * The vname counterpart of refreshRelations: it removes old when item is null, and keeps the
	 * old position by putting the item under old's key when the ID changed.
	 */
	public void refreshVName(IPVVName item, IPVVName old) {
		super.refreshVName(item, old);
		if (item == null) {
			if (old != null) {
				remVName(old);
			}
		} else {
			String id = item.getID().toString();
			if (!internalGetIDVNameMap().containsKey(id)) {
				if (old == null || old.getID() == null
						|| old.getID().toString().equals(id)) {
					internalGetIDVNameMap().put(id, item);
				} else {
					internalGetIDVNameMap().put(old.getID().toString(), id,
							item);
					remVName(old);
				}
			}
			internalRemVName(old);
			internalAddVName(item);
			if (item instanceof BaseIdentifiable) {
				((BaseIdentifiable) item).refresh();
			}
		}
	}

	/**
	 * Replaces any vname already stored under the same ID string, then parents the item to this
	 * element. The item must be a VName.
	 */
	public VName addVName(IPVVName item) {
		String key = item.getID().toString();
		if (internalGetIDVNameMap().containsKey(key)) {
			internalGetIDVNameMap().removeKey(key);
		}
		internalGetIDVNameMap().put(key, item);
		((VName) item).setParentContainer(this);
		internalAddVName(item);
		return (VName) item;
	}

	/**
	 * Adds the vname positioned by prev's key, with a null key when prev is null.
	 */
	public VName addVName(IPVVName item, IPVVName prev) {
		String prevKey = prev != null ? prev.getID().toString() : null;
		String key = item.getID().toString();
		if (internalGetIDVNameMap().containsKey(key)) {
			internalGetIDVNameMap().removeKey(key);
		}
		internalGetIDVNameMap().put(prevKey, key, item);
		((VName) item).setParentContainer(this);
		internalAddVName(item);
		return (VName) item;
	}

	/**
	 * Reinserts the vname next to prev's key without changing its parent.
	 */
	public void moveVName(IPVVName item, IPVVName prev) {
		String prevKey = prev != null ? prev.getID().toString() : null;
		String key = item.getID().toString();
		internalGetIDVNameMap().removeKey(key);
		internalGetIDVNameMap().put(prevKey, key, item);
	}

	public void moveupVName(IPVVName item) {
		moveVName(item, null);
	}

	/**
	 * Returns the stored vname for the item's ID, or null, and always detaches the passed item
	 * from this element.
	 */
	public VName remVName(IPVVName item) {
		VName tmp = null;
		String id = item.getID().toString();
		if (internalHasIDVNameMap()) {
			tmp = (VName) internalGetIDVNameMap().get(id);
			internalGetIDVNameMap().removeKey(id);
		}
		internalRemVName(item);
		((VName) item).setParentContainer(null);
		return tmp;
	}

	public boolean hasVNameList() {
		if (getVNameList().isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the live vname map, or an unmodifiable empty list while none exists.
	 */
	public List<IPVVName> getVNameList() {
		List<IPVVName> res = Collections.emptyList();
		if (internalHasIDVNameMap()) {
			res = internalGetIDVNameMap();
		}
		return res;
	}

	/**
	 * False for a null ID or when no vname map has been created yet.
	 */
	public boolean hasVNameWithID(ID value) {
		return internalHasIDVNameMap() && value != null ? internalGetIDVNameMap()
				.containsKey(value.toString())
				: false;
	}

	public IPVVName getVNameWithID(ID value) {
		IPVVName ret = null;
		if (internalHasIDVNameMap() && value != null) {
			ret = internalGetIDVNameMap().get(value.toString());
		}
		return ret;
	}

	/**
	 * Returns null when there are no vnames, otherwise the first in list order.
	 */
	public IPVVName getFirstVName() {
		IPVVName item = null;
		if (hasVNameList()) {
			item = getVNameList().get(0);
		}
		return item;
	}

	private void internalAddDesc(IPVDesc item) {

	}

	private void internalRemDesc(IPVDesc item) {

	}

	/**
	 * The desc counterpart of the refresh logic. A changed ID puts the new item under old's key,
	 * then removes old, so the desc's place in the list is kept.
	 */
	public void refreshDesc(IPVDesc item, IPVDesc old) {
		super.refreshDesc(item, old);
		if (item == null) {
			if (old != null) {
				remDesc(old);
			}
		} else {
			String id = item.getID().toString();
			if (!internalGetIDDescMap().containsKey(id)) {
				if (old == null || old.getID() == null
						|| old.getID().toString().equals(id)) {
					internalGetIDDescMap().put(id, item);
				} else {
					internalGetIDDescMap().put(old.getID().toString(), id, item);
					remDesc(old);
				}
			}
			internalRemDesc(old);
			internalAddDesc(item);
			if (item instanceof BaseIdentifiable) {
				((BaseIdentifiable) item).refresh();
			}
		}
	}

	/**
	 * The item must be a Desc. A desc with an existing ID replaces the stored one, and the new
	 * item becomes a child of this element.
	 */
	public Desc addDesc(IPVDesc item) {
		String key = item.getID().toString();
		if (internalGetIDDescMap().containsKey(key)) {
			internalGetIDDescMap().removeKey(key);
		}
		internalGetIDDescMap().put(key, item);
		((Desc) item).setParentContainer(this);
		internalAddDesc(item);
		return (Desc) item;
	}

	/**
	 * Places the desc by prev's key; a null prev gives MappedList a null predecessor key.
	 */
	public Desc addDesc(IPVDesc item, IPVDesc prev) {
		String prevKey = prev != null ? prev.getID().toString() : null;
		String key = item.getID().toString();
		if (internalGetIDDescMap().containsKey(key)) {
			internalGetIDDescMap().removeKey(key);
		}
		internalGetIDDescMap().put(prevKey, key, item);
		((Desc) item).setParentContainer(this);
		internalAddDesc(item);
		return (Desc) item;
	}

	/**
	 * Moves the desc by removing its key and storing it again relative to prev.
	 */
	public void moveDesc(IPVDesc item, IPVDesc prev) {
		String prevKey = prev != null ? prev.getID().toString() : null;
		String key = item.getID().toString();
		internalGetIDDescMap().removeKey(key);
		internalGetIDDescMap().put(prevKey, key, item);
	}

	public void moveupDesc(IPVDesc item) {
		moveDesc(item, null);
	}

	/**
	 * Looks up the desc by the item's ID string; the return value is the stored object, or null if
	 * the key or the map is missing.
	 */
	public Desc remDesc(IPVDesc item) {
		Desc tmp = null;
		String id = item.getID().toString();
		if (internalHasIDDescMap()) {
			tmp = (Desc) internalGetIDDescMap().get(id);
			internalGetIDDescMap().removeKey(id);
		}
		internalRemDesc(item);
		((Desc) item).setParentContainer(null);
		return tmp;
	}

	public boolean hasDescList() {
		if (getDescList().isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the live desc map as a List when one exists, otherwise an immutable empty list.
	 */
	public List<IPVDesc> getDescList() {
		List<IPVDesc> res = Collections.emptyList();
		if (internalHasIDDescMap()) {
			res = internalGetIDDescMap();
		}
		return res;
	}

	/**
	 * Allocation-free presence test by ID string, false for null.
	 */
	public boolean hasDescWithID(ID value) {
		return internalHasIDDescMap() && value != null ? internalGetIDDescMap()
				.containsKey(value.toString()) : false;
	}

	public IPVDesc getDescWithID(ID value) {
		IPVDesc ret = null;
		if (internalHasIDDescMap() && value != null) {
			ret = internalGetIDDescMap().get(value.toString());
		}
		return ret;
	}

	/**
	 * Returns the first desc in list order, or null.
	 */
	public IPVDesc getFirstDesc() {
		IPVDesc item = null;
		if (hasDescList()) {
			item = getDescList().get(0);
		}
		return item;
	}

	/**
	 * Every child object and the snapshot taken in fromObject and fromXML come from this shared
	 * ModelFactory instance.
	 */
	public ModelFactory getFactory() {
		return ModelFactory.getInstance();
	}

	/**
	 * Resets the children and drops the cache through reset before wiping the fields, so the
	 * children are reset while they are still in the maps. The fields go back to their constructor
	 * defaults (the EMPTY ID string, and "" for the class). The maps are emptied but kept, so the
	 * internalHas checks stay true. The parent container is not touched.
	 */
	protected void clear() {
		super.clear();
		reset();
		m_ID = ID.EMPTY.toString();
		m_RestrictionID = null;
		m_Name = null;
		m_Type = null;
		m_Klass = "";
		m_Default = null;
		m_ConstraintID = null;
		if (internalHasIDRelationsMap()) {
			internalGetIDRelationsMap().clear();
		}
		if (internalHasIDPropertyMap()) {
			internalGetIDPropertyMap().clear();
		}
		if (internalHasIDVNameMap()) {
			internalGetIDVNameMap().clear();
		}
		if (internalHasIDDescMap()) {
			internalGetIDDescMap().clear();
		}
	}

	/**
	 * Runs the base reset, then resets every BaseIdentifiable child in all four maps. It finishes
	 * by discarding the cache, so the next getCache call starts with an empty map. Maps that were
	 * never created are skipped.
	 */
	public void reset() {
		super.reset();
		if (internalHasIDRelationsMap()) {
			for (Iterator<IPVRelations> iter = internalGetIDRelationsMap()
					.iterator(); iter.hasNext();) {
				IPVIdentifiable item = iter.next();
				if (item != null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable) item).reset();
				}
			}
		}
		if (internalHasIDPropertyMap()) {
			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap()
					.iterator(); iter.hasNext();) {
				IPVIdentifiable item = iter.next();
				if (item != null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable) item).reset();
				}
			}
		}
		if (internalHasIDVNameMap()) {
			for (Iterator<IPVVName> iter = internalGetIDVNameMap().iterator(); iter
					.hasNext();) {
				IPVIdentifiable item = iter.next();
				if (item != null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable) item).reset();
				}
			}
		}
		if (internalHasIDDescMap()) {
			for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter
					.hasNext();) {
				IPVIdentifiable item = iter.next();
				if (item != null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable) item).reset();
				}
			}
		}
		clearCache();
	}

	/**
	 * Runs the base refresh, then cascades to every BaseIdentifiable child in all four maps. It
	 * leaves the cache alone, unlike reset.
	 */
	public void refresh() {
		super.refresh();
		if (internalHasIDRelationsMap()) {
			for (Iterator<IPVRelations> iter = internalGetIDRelationsMap()
					.iterator(); iter.hasNext();) {
				IPVIdentifiable item = iter.next();
				if (item != null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable) item).refresh();
				}
			}
		}
		if (internalHasIDPropertyMap()) {
			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap()
					.iterator(); iter.hasNext();) {
				IPVIdentifiable item = iter.next();
				if (item != null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable) item).refresh();
				}
			}
		}
		if (internalHasIDVNameMap()) {
			for (Iterator<IPVVName> iter = internalGetIDVNameMap().iterator(); iter
					.hasNext();) {
				IPVIdentifiable item = iter.next();
				if (item != null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable) item).refresh();
				}
			}
		}
		if (internalHasIDDescMap()) {
			for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter
					.hasNext();) {
				IPVIdentifiable item = iter.next();
				if (item != null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable) item).refresh();
				}
			}
		}
	}

	/**
	 * Runs the base dispose, then clears the element. The parent is nulled by assigning the field
	 * directly rather than through setParentContainer, so no refresh runs afterwards.
	 */
	public void dispose() {
		super.dispose();
		clear();
		m_Parent = null;
	}

	/**
	 * Synchronized on this element together with getCache, so a cache being created and one being
	 * dropped cannot interleave. Setting the field to null makes the next getCache call allocate a
	 * new map.
	 */
	private synchronized void clearCache() {
		if (m_Cache != null) {
			m_Cache.clear();
			m_Cache = null;
		}
	}

	/**
	 * Creates the HashMap lazily and returns the live map. Whatever callers put in it is lost at
	 * the next reset.
	 */
	public synchronized Map<Object, Object> getCache() {
		if (m_Cache == null) {
			m_Cache = new HashMap<Object, Object>();
		}
		return m_Cache;
	}

	/**
	 * Walks up one parent at a time by calling the parent's getModelContainer, and returns null
	 * for a detached element.
	 */
	public IPVModel getModelContainer() {
		IPVModel model = getParentContainer() != null ? getParentContainer()
				.getModelContainer() : null;
		return model;
	}

	public IPVIdentifiable getParentContainer() {
		return m_Parent;
	}

	/**
	 * Storing the parent triggers refresh, so every attach through a container's add method
	 * refreshes this element and all its children.
	 */
	protected void setParentContainer(IPVIdentifiable parent) {
		m_Parent = parent;
		refresh();
	}

	/**
	 * Falls back to this element's own ID, which may be null, when the base class finds no
	 * container ID.
	 */
	public ID getObjectContainerID() {
		ID ret = super.getObjectContainerID();
		if (ret == null) {
			ret = getID();
		}
		return ret;
	}

	/**
	 * Replaces this element's state with the state of object. The parent container is captured
	 * first; clear does not change it, but reading it up front keeps the notification target
	 * fixed. The ID is copied from any identifiable. Every other field and child is copied only
	 * when object is an IPVElement; otherwise the element is left cleared apart from its ID, and
	 * no notification is sent.
	 */
	public void fromObject(IPVIdentifiable object) {
		IPVIdentifiable container = getParentContainer();
		// Takes a factory copy of the current state before clear wipes it, so that the model can
		// compare the old and new versions in refreshElement.
		Element old = getFactory().newElement(this);
		clear();
		if (object.getID() != null) {
			m_ID = object.getID().toString();
		} else {
			m_ID = null;
		}
		if (object instanceof IPVElement) {
			IPVElement copy = (IPVElement) object;
			if (copy.getRestrictionID() != null) {
				m_RestrictionID = copy.getRestrictionID().toString();
			} else {
				m_RestrictionID = null;
			}
			m_Name = copy.getName();
			m_Type = copy.getType();
			m_Klass = copy.getKlass();
			m_Default = copy.getDefault();
			if (copy.getConstraintID() != null) {
				m_ConstraintID = copy.getConstraintID().toString();
			} else {
				m_ConstraintID = null;
			}
			// Children are re-created through the factory and attached in the source's order,
			// which makes this element their parent.
			Iterator<IPVRelations> relationsIter = copy.getRelationsList()
					.iterator();
			while (relationsIter.hasNext()) {
				IPVRelations value = relationsIter.next();
				Relations item = getFactory().newRelations(value);
				addRelations(item);
			}
			Iterator<IPVProperty> propertyIter = copy.getPropertyList()
					.iterator();
			while (propertyIter.hasNext()) {
				IPVProperty value = propertyIter.next();
				Property item = getFactory().newProperty(value);
				addProperty(item);
			}
			Iterator<IPVVName> vnameIter = copy.getVNameList().iterator();
			while (vnameIter.hasNext()) {
				IPVVName value = vnameIter.next();
				VName item = getFactory().newVName(value);
				addVName(item);
			}
			Iterator<IPVDesc> descIter = copy.getDescList().iterator();
			while (descIter.hasNext()) {
				IPVDesc value = descIter.next();
				Desc item = getFactory().newDesc(value);
				addDesc(item);
			}
			// Only a ConsulModel parent is told about the change, with this element and the
			// snapshot taken before clear.
			if (container != null && container instanceof ConsulModel) {
				((ConsulModel) container).refreshElement(this, old);
			}
		}
	}

	/**
	 * store this element to a xml file.
	 * 
	 * @param parent
	 *            the parent node which should have the node of this element as
	 *            last child
	 * 
	 * @see #fromXML(org.w3c.dom.Node)
	 */
	public void toXML(final org.w3c.dom.Node parent) {
		// When given a Document, a namespaced root element is created and appended to it.
		// Otherwise NodeEx adds a child named element with the cm prefix. Attributes are written
		// only when the matching has check passes, so unset, empty and EMPTY-ID values are left
		// out. Relations go directly under the element, while properties, vnames and descs are
		// each wrapped in a container node that is created only when that list is not empty.
		Node child = null;
		if (parent instanceof Document) {
			child = ((Document) parent).createElementNS(
					"http://www.pure-systems.com/consul/model", "cm:element");
			parent.appendChild(child);
		} else {
			child = NodeEx.createChildNode(parent, "element",
					"http://www.pure-systems.com/consul/model", "cm");
		}
		if (hasID()) {
			NodeEx.setAttribute(child, "id", getID().toString());
		}
		if (hasRestrictionID()) {
			NodeEx.setAttribute(child, "restriction", getRestrictionID()
					.toString());
		}
		if (hasName()) {
			NodeEx.setAttribute(child, "name", getName());
		}
		if (hasType()) {
			NodeEx.setAttribute(child, "type", getType().toString());
		}
		if (hasKlass()) {
			NodeEx.setAttribute(child, "class", getKlass().toString());
		}
		if (hasDefault()) {
			NodeEx.setAttribute(child, "default", getDefault().toString());
		}
		if (hasConstraintID()) {
			NodeEx.setAttribute(child, "constraint", getConstraintID()
					.toString());
		}
		if (internalHasIDRelationsMap()) {
			for (Iterator<IPVRelations> iter = internalGetIDRelationsMap()
					.iterator(); iter.hasNext();) {
				IPVRelations item = iter.next();
				item.toXML(child);
			}
		}
		// Starts as false and becomes true only when there is at least one property, so no empty
		// properties node is ever written.
		boolean createPropertiesContainer = false;
		createPropertiesContainer = createPropertiesContainer
				|| !getPropertyList().isEmpty();
		if (createPropertiesContainer) {
			Node subchild = null;
			if (child instanceof Document) {
				subchild = ((Document) child)
						.createElementNS(
								"http://www.pure-systems.com/consul/model",
								"cm:properties");
				child.appendChild(subchild);
			} else {
				subchild = NodeEx.createChildNode(child, "properties",
						"http://www.pure-systems.com/consul/model", "cm");
			}
			if (internalHasIDPropertyMap()) {
				for (Iterator<IPVProperty> iter = internalGetIDPropertyMap()
						.iterator(); iter.hasNext();) {
					IPVProperty item = iter.next();
					item.toXML(subchild);
				}
			}
		}
		// The vname container is created only when the vname list is not empty. On reading,
		// fromXML expects mimedesc children inside it.
		boolean createVNamesContainer = false;
		createVNamesContainer = createVNamesContainer
				|| !getVNameList().isEmpty();
		if (createVNamesContainer) {
			Node subchild = null;
			if (child instanceof Document) {
				subchild = ((Document) child).createElementNS(
						"http://www.pure-systems.com/consul/model",
						"cm:vname");
				child.appendChild(subchild);
			} else {
				subchild = NodeEx.createChildNode(child, "vname",
						"http://www.pure-systems.com/consul/model", "cm");
			}
			if (internalHasIDVNameMap()) {
				for (Iterator<IPVVName> iter = internalGetIDVNameMap()
						.iterator(); iter.hasNext();) {
					IPVVName item = iter.next();
					item.toXML(subchild);
				}
			}
		}
		// The desc container follows the same rule and is emitted only when at least one desc
		// exists.
		boolean createDescsContainer = false;
		createDescsContainer = createDescsContainer || !getDescList().isEmpty();
		if (createDescsContainer) {
			Node subchild = null;
			if (child instanceof Document) {
				subchild = ((Document) child).createElementNS(
						"http://www.pure-systems.com/consul/model", "cm:desc");
				child.appendChild(subchild);
			} else {
				subchild = NodeEx.createChildNode(child, "desc",
						"http://www.pure-systems.com/consul/model", "cm");
			}
			if (internalHasIDDescMap()) {
				for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter
						.hasNext();) {
					IPVDesc item = iter.next();
					item.toXML(subchild);
				}
			}
		}
	}

	/**
	 * store this element to the string buffer. the namespace declaration is
	 * only added if the buffer is empty
	 * 
	 * @param buffer
	 *            the string buffer to store this element of
	 * 
	 * @see #fromXML(org.w3c.dom.Node)
	 */
	public void toXMLString(final StringBuffer buffer) {
		// The namespace declaration is put on the element only when the buffer starts empty, so an
		// element appended after other text relies on a cm declaration already in the buffer. For
		// an empty buffer, an element with an ID, the name x and no children becomes <cm:element
		// xmlns:cm="…" cm:id="…" cm:name="x"></cm:element> followed by a newline.
		boolean empty = buffer.length() == 0;
		buffer.append("<cm:element");
		if (empty) {
			buffer.append(" xmlns:cm=\"");
			buffer.append("http://www.pure-systems.com/consul/model");
			buffer.append("\"");
			empty = false;
		}
		if (hasID()) {
			buffer.append(" cm:id=\"");
			buffer.append(getID().toString());
			buffer.append("\"");
		}
		if (hasRestrictionID()) {
			buffer.append(" cm:restriction=\"");
			buffer.append(getRestrictionID().toString());
			buffer.append("\"");
		}
		// Text attributes go through XMLString.escape, while the ID attributes are appended as
		// they are.
		if (hasName()) {
			buffer.append(" cm:name=\"");
			XMLString.escape(getName(), buffer);
			buffer.append("\"");
		}
		if (hasType()) {
			buffer.append(" cm:type=\"");
			XMLString.escape(getType().toString(), buffer);
			buffer.append("\"");
		}
		if (hasKlass()) {
			buffer.append(" cm:class=\"");
			XMLString.escape(getKlass().toString(), buffer);
			buffer.append("\"");
		}
		if (hasDefault()) {
			buffer.append(" cm:default=\"");
			XMLString.escape(getDefault().toString(), buffer);
			buffer.append("\"");
		}
		if (hasConstraintID()) {
			buffer.append(" cm:constraint=\"");
			buffer.append(getConstraintID().toString());
			buffer.append("\"");
		}
		// After the start tag, relations are written first, then the properties, vname and desc
		// containers, in the same order toXML uses.
		buffer.append(">");
		if (internalHasIDRelationsMap()) {
			for (Iterator<IPVRelations> iter = internalGetIDRelationsMap()
					.iterator(); iter.hasNext();) {
				IPVRelations item = iter.next();
				item.toXMLString(buffer);
			}
		}
		boolean createPropertiesContainer = false;
		createPropertiesContainer = createPropertiesContainer
				|| !getPropertyList().isEmpty();
		if (createPropertiesContainer) {
			buffer.append("<cm:properties");
			if (empty) {
				buffer.append(" xmlns:cm=\"");
				buffer.append("http://www.pure-systems.com/consul/model");
				buffer.append("\"");
				empty = false;
			}
			buffer.append(">");
			if (internalHasIDPropertyMap()) {
				for (Iterator<IPVProperty> iter = internalGetIDPropertyMap()
						.iterator(); iter.hasNext();) {
					IPVProperty item = iter.next();
					item.toXMLString(buffer);
				}
			}
			// Each closing container tag and the closing element tag end with a newline, while
			// start tags do not.
			buffer.append("</cm:properties>\n");
		}
		boolean createVNamesContainer = false;
		createVNamesContainer = createVNamesContainer
				|| !getVNameList().isEmpty();
		if (createVNamesContainer) {
			buffer.append("<cm:vname");
			if (empty) {
				buffer.append(" xmlns:cm=\"");
				buffer.append("http://www.pure-systems.com/consul/model");
				buffer.append("\"");
				empty = false;
			}
			buffer.append(">");
			if (internalHasIDVNameMap()) {
				for (Iterator<IPVVName> iter = internalGetIDVNameMap()
						.iterator(); iter.hasNext();) {
					IPVVName item = iter.next();
					item.toXMLString(buffer);
				}
			}
			buffer.append("</cm:vname>\n");
		}
		boolean createDescsContainer = false;
		createDescsContainer = createDescsContainer || !getDescList().isEmpty();
		if (createDescsContainer) {
			buffer.append("<cm:desc");
			if (empty) {
				buffer.append(" xmlns:cm=\"");
				buffer.append("http://www.pure-systems.com/consul/model");
				buffer.append("\"");
				empty = false;
			}
			buffer.append(">");
			if (internalHasIDDescMap()) {
				for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter
						.hasNext();) {
					IPVDesc item = iter.next();
					item.toXMLString(buffer);
				}
			}
			buffer.append("</cm:desc>\n");
		}
		buffer.append("</cm:element>\n");
	}

	/**
	 * store this element to the string buffer using the given encoding. a xml
	 * head is only created if the buffer is empty
	 * 
	 * @param buffer
	 *            the string buffer to store this element of
	 * 
	 * @see #fromXML(org.w3c.dom.Node)
	 */
	public void toXMLString(final StringBuffer buffer, final String encoding)
			throws UnsupportedEncodingException {
		// An XML declaration carrying the given encoding name is written only when the buffer
		// starts empty, followed by the namespace declaration on the element. Text attributes are
		// turned into bytes with the encoding and decoded again before escaping. An unknown
		// encoding name throws UnsupportedEncodingException at the first text attribute, after the
		// earlier output has already been appended to the buffer.
		boolean empty = buffer.length() == 0;
		if (empty) {
			buffer.append("<?xml version=\"1.0\" encoding=\"");
			buffer.append(encoding);
			buffer.append("\"?>\n");
		}
		buffer.append("<cm:element");
		if (empty) {
			buffer.append(" xmlns:cm=\"");
			buffer.append("http://www.pure-systems.com/consul/model");
			buffer.append("\"");
			empty = false;
		}
		if (hasID()) {
			buffer.append(" cm:id=\"");
			buffer.append(getID().toString());
			buffer.append("\"");
		}
		if (hasRestrictionID()) {
			buffer.append(" cm:restriction=\"");
			buffer.append(getRestrictionID().toString());
			buffer.append("\"");
		}
		if (hasName()) {
			buffer.append(" cm:name=\"");
			XMLString.escape(new String(getName().getBytes(encoding), encoding),
					buffer);
			buffer.append("\"");
		}
		if (hasType()) {
			buffer.append(" cm:type=\"");
			XMLString.escape(
					new String(getType().toString().getBytes(encoding), encoding),
					buffer);
			buffer.append("\"");
		}
		if (hasKlass()) {
			buffer.append(" cm:class=\"");
			XMLString.escape(
					new String(getKlass().toString().getBytes(encoding), encoding),
					buffer);
			buffer.append("\"");
		}
		if (hasDefault()) {
			buffer.append(" cm:default=\"");
			XMLString.escape(new String(getDefault().toString()
					.getBytes(encoding), encoding), buffer);
			buffer.append("\"");
		}
		if (hasConstraintID()) {
			buffer.append(" cm:constraint=\"");
			buffer.append(getConstraintID().toString());
			buffer.append("\"");
		}
		buffer.append(">");
		// Children receive the same encoding through their own two-argument toXMLString, so the
		// whole subtree is converted the same way.
		if (internalHasIDRelationsMap()) {
			for (Iterator<IPVRelations> iter = internalGetIDRelationsMap()
					.iterator(); iter.hasNext();) {
				IPVRelations item = iter.next();
				item.toXMLString(buffer, encoding);
			}
		}
		boolean createPropertiesContainer = false;
		createPropertiesContainer = createPropertiesContainer
				|| !getPropertyList().isEmpty();
		if (createPropertiesContainer) {
			buffer.append("<cm:properties");
			if (empty) {
				buffer.append(" xmlns:cm=\"");
				buffer.append("http://www.pure-systems.com/consul/model");
				buffer.append("\"");
				empty = false;
			}
			buffer.append(">");
			if (internalHasIDPropertyMap()) {
				for (Iterator<IPVProperty> iter = internalGetIDPropertyMap()
						.iterator(); iter.hasNext();) {
					IPVProperty item = iter.next();
					item.toXMLString(buffer, encoding);
				}
			}
			buffer.append("</cm:properties>\n");
		}
		boolean createVNamesContainer = false;
		createVNamesContainer = createVNamesContainer
				|| !getVNameList().isEmpty();
		if (createVNamesContainer) {
			buffer.append("<cm:vname");
			if (empty) {
				buffer.append(" xmlns:cm=\"");
				buffer.append("http://www.pure-systems.com/consul/model");
				buffer.append("\"");
				empty = false;
			}
			buffer.append(">");
			if (internalHasIDVNameMap()) {
				for (Iterator<IPVVName> iter = internalGetIDVNameMap()
						.iterator(); iter.hasNext();) {
					IPVVName item = iter.next();
					item.toXMLString(buffer, encoding);
				}
			}
			buffer.append("</cm:vname>\n");
		}
		boolean createDescsContainer = false;
		createDescsContainer = createDescsContainer || !getDescList().isEmpty();
		if (createDescsContainer) {
			buffer.append("<cm:desc");
			if (empty) {
				buffer.append(" xmlns:cm=\"");
				buffer.append("http://www.pure-systems.com/consul/model");
				buffer.append("\"");
				empty = false;
			}
			buffer.append(">");
			if (internalHasIDDescMap()) {
				for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter
						.hasNext();) {
					IPVDesc item = iter.next();
					item.toXMLString(buffer, encoding);
				}
			}
			buffer.append("</cm:desc>\n");
		}
		buffer.append("</cm:element>\n");
	}

	/**
	 * store this element into the given output stream. The default encoding is
	 * used
	 * 
	 * @param stream
	 *            the stream to store this node
	 * 
	 * @throws IOException
	 *             if the stream will throw any exception
	 */
	public void toXMLStream(final OutputStream stream)
			throws IOException {
		// Writes every piece with getBytes(), that is, in the platform's default charset. Because
		// empty starts out false, neither the element nor the containers get a namespace
		// declaration, so the bytes depend on a cm prefix declared by whatever encloses them.
		boolean empty = false;
		stream.write("<cm:element".getBytes());
		if (empty) {
			stream.write(" xmlns:cm=\"".getBytes());
			stream.write("http://www.pure-systems.com/consul/model"
					.getBytes());
			stream.write("\"".getBytes());
			empty = false;
		}
		if (hasID()) {
			stream.write(" cm:id=\"".getBytes());
			stream.write(getID().toString().getBytes());
			stream.write("\"".getBytes());
		}
		if (hasRestrictionID()) {
			stream.write(" cm:restriction=\"".getBytes());
			stream.write(getRestrictionID().toString().getBytes());
			stream.write("\"".getBytes());
		}
		if (hasName()) {
			stream.write(" cm:name=\"".getBytes());
			// The escaped string is produced first with XMLString.escape(String) and then
			// converted to bytes, so the escaping happens before the charset conversion.
			stream.write(XMLString.escape(getName()).getBytes());
			stream.write("\"".getBytes());
		}
		if (hasType()) {
			stream.write(" cm:type=\"".getBytes());
			stream.write(XMLString.escape(getType().toString()).getBytes());
			stream.write("\"".getBytes());
		}
		if (hasKlass()) {
			stream.write(" cm:class=\"".getBytes());
			stream.write(XMLString.escape(getKlass().toString()).getBytes());
			stream.write("\"".getBytes());
		}
		if (hasDefault()) {
			stream.write(" cm:default=\"".getBytes());
			stream.write(XMLString.escape(getDefault().toString()).getBytes());
			stream.write("\"".getBytes());
		}
		if (hasConstraintID()) {
			stream.write(" cm:constraint=\"".getBytes());
			stream.write(getConstraintID().toString().getBytes());
			stream.write("\"".getBytes());
		}
		stream.write(">".getBytes());
		// Children are streamed in list order through their own toXMLStream, between the start tag
		// and the property, vname and desc containers.
		if (internalHasIDRelationsMap()) {
			for (Iterator<IPVRelations> iter = internalGetIDRelationsMap()
					.iterator(); iter.hasNext();) {
				IPVRelations item = iter.next();
				item.toXMLStream(stream);
			}
		}
		boolean createPropertiesContainer = false;
		createPropertiesContainer = createPropertiesContainer
				|| !getPropertyList().isEmpty();
		if (createPropertiesContainer) {
			stream.write("<cm:properties".getBytes());
			if (empty) {
				stream.write(" xmlns:cm=\"".getBytes());
				stream.write("http://www.pure-systems.com/consul/model"
						.getBytes());
				stream.write("\"".getBytes());
				empty = false;
			}
			stream.write(">".getBytes());
			if (internalHasIDPropertyMap()) {
				for (Iterator<IPVProperty> iter = internalGetIDPropertyMap()
						.iterator(); iter.hasNext();) {
					IPVProperty item = iter.next();
					item.toXMLStream(stream);
				}
			}
			stream.write("</cm:properties>\n".getBytes());
		}
		boolean createVNamesContainer = false;
		createVNamesContainer = createVNamesContainer
				|| !getVNameList().isEmpty();
		if (createVNamesContainer) {
			stream.write("<cm:vname".getBytes());
			if (empty) {
				stream.write(" xmlns:cm=\"".getBytes());
				stream.write("http://www.pure-systems.com/consul/model"
						.getBytes());
				stream.write("\"".getBytes());
				empty = false;
			}
			stream.write(">".getBytes());
			if (internalHasIDVNameMap()) {
				for (Iterator<IPVVName> iter = internalGetIDVNameMap()
						.iterator(); iter.hasNext();) {
					IPVVName item = iter.next();
					item.toXMLStream(stream);
				}
			}
			stream.write("</cm:vname>\n".getBytes());
		}
		boolean createDescsContainer = false;
		createDescsContainer = createDescsContainer || !getDescList().isEmpty();
		if (createDescsContainer) {
			stream.write("<cm:desc".getBytes());
			if (empty) {
				stream.write(" xmlns:cm=\"".getBytes());
				stream.write("http://www.pure-systems.com/consul/model"
						.getBytes());
				stream.write("\"".getBytes());
				empty = false;
			}
			stream.write(">".getBytes());
			if (internalHasIDDescMap()) {
				for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter
						.hasNext();) {
					IPVDesc item = iter.next();
					item.toXMLStream(stream);
				}
			}
			stream.write("</cm:desc>\n".getBytes());
		}
		stream.write("</cm:element>\n".getBytes());
	}

	/**
	 * store this element into the given output stream using the given
	 * encoding. no xml head is written
	 * 
	 * @param stream
	 *            the stream to store this node
	 * @param encoding
	 *            the encoding of the written bytes
	 * 
	 * @throws IOException
	 *             if the stream will throw any exception
	 */
	public void toXMLStream(final OutputStream stream,
			final String encoding) throws IOException {
		// Every fixed string and every value is encoded with the given charset name. An unknown
		// name throws UnsupportedEncodingException at the first write, before anything reaches the
		// stream. Since empty starts out false, no XML declaration or namespace declaration is
		// written.
		boolean empty = false;
		if (empty) {
			stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
			stream.write(encoding.getBytes(encoding));
			stream.write("\"?>\n".getBytes(encoding));
		}
		stream.write("<cm:element".getBytes(encoding));
		if (empty) {
			stream.write(" xmlns:cm=\"".getBytes(encoding));
			stream.write("http://www.pure-systems.com/consul/model"
					.getBytes(encoding));
			stream.write("\"".getBytes(encoding));
			empty = false;
		}
		if (hasID()) {
			stream.write(" cm:id=\"".getBytes(encoding));
			stream.write(
					getID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (hasRestrictionID()) {
			stream.write(" cm:restriction=\"".getBytes(encoding));
			stream.write(
					getRestrictionID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (hasName()) {
			stream.write(" cm:name=\"".getBytes(encoding));
			stream.write(XMLString.escape(getName()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (hasType()) {
			stream.write(" cm:type=\"".getBytes(encoding));
			stream.write(
					XMLString.escape(getType().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (hasKlass()) {
			stream.write(" cm:class=\"".getBytes(encoding));
			stream.write(
					XMLString.escape(getKlass().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (hasDefault()) {
			stream.write(" cm:default=\"".getBytes(encoding));
			stream.write(XMLString.escape(getDefault().toString()).getBytes(
					encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (hasConstraintID()) {
			stream.write(" cm:constraint=\"".getBytes(encoding));
			stream.write(
					getConstraintID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		stream.write(">".getBytes(encoding));
		// Each relations child streams itself with the same encoding, so the bytes of the whole
		// subtree share one charset.
		if (internalHasIDRelationsMap()) {
			for (Iterator<IPVRelations> iter = internalGetIDRelationsMap()
					.iterator(); iter.hasNext();) {
				IPVRelations item = iter.next();
				item.toXMLStream(stream, encoding);
			}
		}
		boolean createPropertiesContainer = false;
		createPropertiesContainer = createPropertiesContainer
				|| !getPropertyList().isEmpty();
		if (createPropertiesContainer) {
			stream.write("<cm:properties".getBytes(encoding));
			if (empty) {
				stream.write(" xmlns:cm=\"".getBytes(encoding));
				stream.write("http://www.pure-systems.com/consul/model"
						.getBytes(encoding));
				stream.write("\"".getBytes(encoding));
				empty = false;
			}
			stream.write(">".getBytes(encoding));
			if (internalHasIDPropertyMap()) {
				for (Iterator<IPVProperty> iter = internalGetIDPropertyMap()
						.iterator(); iter.hasNext();) {
					IPVProperty item = iter.next();
					item.toXMLStream(stream, encoding);
				}
			}
			stream.write("</cm:properties>\n".getBytes(encoding));
		}
		boolean createVNamesContainer = false;
		createVNamesContainer = createVNamesContainer
				|| !getVNameList().isEmpty();
		if (createVNamesContainer) {
			stream.write("<cm:vname".getBytes(encoding));
			if (empty) {
				stream.write(" xmlns:cm=\"".getBytes(encoding));
				stream.write("http://www.pure-systems.com/consul/model"
						.getBytes(encoding));
				stream.write("\"".getBytes(encoding));
				empty = false;
			}
			stream.write(">".getBytes(encoding));
			if (internalHasIDVNameMap()) {
				for (Iterator<IPVVName> iter = internalGetIDVNameMap()
						.iterator(); iter.hasNext();) {
					IPVVName item = iter.next();
					item.toXMLStream(stream, encoding);
				}
			}
			stream.write("</cm:vname>\n".getBytes(encoding));
		}
		boolean createDescsContainer = false;
		createDescsContainer = createDescsContainer || !getDescList().isEmpty();
		if (createDescsContainer) {
			stream.write("<cm:desc".getBytes(encoding));
			if (empty) {
				stream.write(" xmlns:cm=\"".getBytes(encoding));
				stream.write("http://www.pure-systems.com/consul/model"
						.getBytes(encoding));
				stream.write("\"".getBytes(encoding));
				empty = false;
			}
			stream.write(">".getBytes(encoding));
			if (internalHasIDDescMap()) {
				for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter
						.hasNext();) {
					IPVDesc item = iter.next();
					item.toXMLStream(stream, encoding);
				}
			}
			stream.write("</cm:desc>\n".getBytes(encoding));
		}
		stream.write("</cm:element>\n".getBytes(encoding));
	}

	/**
	 * load this element from a xml node.
	 * 
	 * @param parent
	 *            the xml node
	 * 
	 * @see #toXML(org.w3c.dom.Node)
	 */
	public void fromXML(org.w3c.dom.Node parent) {
		// Captures the parent and a factory snapshot before clear, as fromObject does. A Document
		// is read through its root element. Each attribute equal to "" is treated as absent and
		// leaves the cleared default in place. A null node only clears the element: m_ID stays the
		// EMPTY string, and no new ID is generated because the fallback sits inside the non-null
		// branch.
		IPVIdentifiable container = getParentContainer();
		Element old = getFactory().newElement(this);
		clear();
		if (parent != null) {
			Node node = parent;
			if (parent instanceof Document) {
				node = ((Document) parent).getDocumentElement();
			}
			NodeEx parentEx = new NodeEx(node);
			String idValue;
			// The ID is applied only when the id attribute is not ""; otherwise the new ID
			// generated after the children are read stands in for it.
			if (!"".equals(idValue = parentEx.getAttribute("id"))) {
				setID(new ID(idValue));
			}
			String restrictionValue;
			if (!"".equals(restrictionValue = parentEx
					.getAttribute("restriction"))) {
				setRestrictionID(new ID(restrictionValue));
			}
			String nameValue;
			if (!"".equals(nameValue = parentEx.getAttribute("name"))) {
				setName(nameValue);
			}
			String typeValue;
			if (!"".equals(typeValue = parentEx.getAttribute("type"))) {
				// The value is pooled here before being passed to setType, which pools it again,
				// so the stored string is whatever PooledString.pool returns.
				setType(PooledString.pool(typeValue));
			}
			String klassValue;
			if (!"".equals(klassValue = parentEx.getAttribute("class"))) {
				setKlass(PooledString.pool(klassValue));
			}
			String defaultValue;
			if (!"".equals(defaultValue = parentEx.getAttribute("default"))) {
				setDefault(PooledString.pool(defaultValue));
			}
			String constraintValue;
			if (!"".equals(constraintValue = parentEx
					.getAttribute("constraint"))) {
				setConstraintID(new ID(constraintValue));
			}
			Node n;
			String nName;
			// Only direct children are examined, and their names are compared unprefixed.
			// relations nodes are loaded directly, while properties, vname and desc are container
			// nodes whose children are loaded instead. Nodes with any other name are skipped.
			for (n = parentEx.getNode().getFirstChild(); n != null; n = n
					.getNextSibling()) {
				nName = NodeEx.getName(n);
				Relations object;
				Property propertyObject;
				VName vnameObject;
				Desc descObject;
				// Each child object comes from the factory, loads itself from its node and is then
				// attached, so a later node with a repeated ID replaces the earlier child.
				if (nName.equals("relations")) {
					object = getFactory().newRelations();
					object.fromXML(n);
					addRelations(object);
				} else if (nName.equals("properties")) {
					NodeEx nEx = new NodeEx(n);
					for (Node propertiesn = nEx.getNode().getFirstChild(); propertiesn != null; propertiesn = propertiesn
							.getNextSibling()) {
						String propertiesnName = NodeEx.getName(propertiesn);
						// Inside properties, only nodes named property are loaded; text and other
						// nodes are skipped.
						if (propertiesnName.equals("property")) {
							propertyObject = getFactory().newProperty();
							propertyObject.fromXML(propertiesn);
							addProperty(propertyObject);
						}
					}
				} else if (nName.equals("vname")) {
					NodeEx nEx = new NodeEx(n);
					for (Node vnamesn = nEx.getNode().getFirstChild(); vnamesn != null; vnamesn = vnamesn
							.getNextSibling()) {
						String vnamesnName = NodeEx.getName(vnamesn);
						// Both vname and desc entries are nodes named mimedesc, and which list
						// they go into depends only on their container.
						if (vnamesnName.equals("mimedesc")) {
							vnameObject = getFactory().newVName();
							vnameObject.fromXML(vnamesn);
							addVName(vnameObject);
						}
					}
				} else if (nName.equals("desc")) {
					NodeEx nEx = new NodeEx(n);
					for (Node descsn = nEx.getNode().getFirstChild(); descsn != null; descsn = descsn
							.getNextSibling()) {
						String descsnName = NodeEx.getName(descsn);
						if (descsnName.equals("mimedesc")) {
							descObject = getFactory().newDesc();
							descObject.fromXML(descsn);
							addDesc(descObject);
						}
					}
				}
			}
			// An element read without an id attribute gets a freshly generated ID, so a loaded
			// element always has one.
			if (!hasID()) {
				setID(new ID());
			}
		}
		// Sends the same notification as fromObject, but only to a ConsulModel parent. During the
		// Node constructor there is no parent yet, so nothing is sent.
		if (container != null && container instanceof ConsulModel) {
			((ConsulModel) container).refreshElement(this, old);
		}
	}
}
