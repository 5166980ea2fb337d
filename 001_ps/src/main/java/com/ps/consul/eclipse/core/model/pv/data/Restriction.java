/*
 * Holds one restriction model node: an ID, a restriction ID, a name, and three ordered child
 * collections (scripts, properties and descriptions). Each collection is a lazily created
 * MappedList keyed by the child's ID string and serves as both the ordered list and the ID lookup.
 * The add, move, remove and refresh methods keep those maps in step and set each child's parent to
 * this node. fromXML and fromObject snapshot the current state, clear it and rebuild, then report
 * old and new to an owning RestSet. toXML, toXMLString and toXMLStream write scripts first, then
 * properties inside a properties element, then descriptions inside a desc element.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalRestriction;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.object.MappedList;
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

public class Restriction extends InternalRestriction {
	/**
	 * Kept as a string and rebuilt into a new ID on each getID call; the string form of ID.EMPTY
	 * counts as "no ID" for hasID, so a cleared node writes no id attribute.
	 */
	private String m_ID = ID.EMPTY.toString();

	/**
	 * Null means unset; getRestrictionID turns null into ID.EMPTY, so callers never get null from
	 * it.
	 */
	private String m_RestrictionID = null;

	private String m_Name = null;

	/**
	 * Scripts keyed by their ID string, in list order; it stays null until first needed, so read
	 * paths can test internalHasIDScriptMap without allocating.
	 */
	private MappedList<String, IPVScript> m_IDScriptMap = null;

	/**
	 * True once the map exists, even if it has since been emptied by clear or removals; read-only
	 * methods use it to avoid creating the map.
	 */
	private boolean internalHasIDScriptMap() {
		if (m_IDScriptMap != null)
			return true;
		else
			return false;
	}

	/**
	 * Creates the map on first call; every write path goes through here, so callers never see a
	 * null map.
	 */
	private MappedList<String, IPVScript> internalGetIDScriptMap() {
		if (!internalHasIDScriptMap())
			m_IDScriptMap = new MappedList<String, IPVScript>();
		return m_IDScriptMap;
	}

	/**
	 * Properties keyed by ID string, created lazily like the script map and used the same way.
	 */
	private MappedList<String, IPVProperty> m_IDPropertyMap = null;

	private boolean internalHasIDPropertyMap() {
		if (m_IDPropertyMap != null)
			return true;
		else
			return false;
	}

	private MappedList<String, IPVProperty> internalGetIDPropertyMap() {
		if (!internalHasIDPropertyMap())
			m_IDPropertyMap = new MappedList<String, IPVProperty>();
		return m_IDPropertyMap;
	}

	/**
	 * Description children keyed by ID string, created lazily like the other two maps.
	 */
	private MappedList<String, IPVDesc> m_IDDescMap = null;

	private boolean internalHasIDDescMap() {
		if (m_IDDescMap != null)
			return true;
		else
			return false;
	}

	private MappedList<String, IPVDesc> internalGetIDDescMap() {
		if (!internalHasIDDescMap())
			m_IDDescMap = new MappedList<String, IPVDesc>();
		return m_IDDescMap;
	}

	/**
	 * Set by setParentContainer when an owning container adds this node; getModelContainer and
	 * getObjectContainerID walk up through it, and dispose clears it.
	 */
	private IPVIdentifiable m_Parent = null;

	/**
	 * Per-instance scratch map, built on demand by getCache and dropped by reset through
	 * clearCache.
	 */
	private Map<Object, Object> m_Cache = null;

	/**
	 * Create an PVRestriction
	 */
	public Restriction() {
		super();
		// Gives each default-constructed restriction a fresh ID, so it has a distinct key in any
		// parent's map.
		setID(new ID());
	}

	/**
	 * Clone an PVRestriction
	 * 
	 * @param copy
	 */
	public Restriction(IPVRestriction copy) {
		super();
		// Copies the IDs by string form; a null source ID leaves this node's field null rather
		// than empty.
		if (copy.getID() != null)
			m_ID = copy.getID().toString();
		else
			m_ID = null;
		if (copy.getRestrictionID() != null)
			m_RestrictionID = copy.getRestrictionID().toString();
		else
			m_RestrictionID = null;
		m_Name = copy.getName();

		// Each source child is passed to the factory and the returned object is appended in source
		// order through addScript, which makes this node its parent; the other two lists below are
		// handled the same way.
		for (Iterator<IPVScript> idx = copy.getScriptList().iterator(); idx.hasNext();) {
			IPVScript value = idx.next();
			Script item = getFactory().newScript(value);
			addScript(item);
		}
		for (Iterator<IPVProperty> idx = copy.getPropertyList().iterator(); idx.hasNext();) {
			IPVProperty value = idx.next();
			Property item = getFactory().newProperty(value);
			addProperty(item);
		}
		for (Iterator<IPVDesc> idx = copy.getDescList().iterator(); idx.hasNext();) {
			IPVDesc value = idx.next();
			Desc item = getFactory().newDesc(value);
			addDesc(item);
		}
	}

	/**
	 * Create an PVRestriction with the specified values
	 * 
	 * @param id
	 * @param restrictionid
	 * @param name
	 */
	public Restriction(ID id, ID restrictionid, String name) {
		super();
		// Null or empty arguments are skipped so the defaults stay; e.g. new Restriction(null,
		// rid, "") keeps only rid, leaves the name unset and then gets a fresh ID from the check
		// below.
		if (id != null && !id.equals(ID.EMPTY))
			setID(id);
		if (restrictionid != null && !restrictionid.equals(ID.EMPTY))
			setRestrictionID(restrictionid);
		if (name != null && !name.equals(""))
			setName(name);
		if (!hasID())
			setID(new ID());
	}

	/**
	 * Create an PVRestriction from the specified XML node
	 * 
	 * @param node
	 */
	public Restriction(Node node) {
		super();
		// fromXML clears the fields and parses the node; the parent is still null here, so no
		// RestSet is notified.
		fromXML(node);
	}

	public ID getID() {
		// Returns null only when the field is null; after clear it returns an ID built from the
		// empty form, not null.
		ID res = null;
		if (m_ID != null)
			res = new ID(m_ID);
		return res;
	}

	/**
	 * Like the other setters, returns the previous value; passing null clears the field.
	 */
	public ID setID(ID value) {
		ID ret = getID();
		if (value != null)
			m_ID = value.toString();
		else
			m_ID = null;
		return ret;
	}

	protected boolean hasID() {
		// False for both null and the empty ID form; serialisation uses it to omit the id
		// attribute, and the constructors use it to decide whether to generate an ID.
		if (m_ID != null && !m_ID.equals(ID.EMPTY.toString()))
			return true;
		else
			return false;
	}

	public ID getRestrictionID() {
		// Never returns null: an unset value comes back as ID.EMPTY.
		return (m_RestrictionID != null ? new ID(m_RestrictionID) : ID.EMPTY);
	}

	public ID setRestrictionID(ID value) {
		ID ret = getRestrictionID();
		if (value != null)
			m_RestrictionID = value.toString();
		else
			m_RestrictionID = null;
		return ret;
	}

	public boolean hasRestrictionID() {
		// False when unset or when set to the empty ID form, so toXML and the string writers omit
		// the restriction attribute in both cases.
		if (m_RestrictionID != null && !m_RestrictionID.equals(ID.EMPTY.toString()))
			return true;
		else
			return false;
	}

	public ID unsetRestrictionID() {
		// Returns the old value, which is ID.EMPTY if nothing was set.
		ID ret = getRestrictionID();
		m_RestrictionID = null;
		return ret;
	}

	public String getName() {
		// An unset name reads as "", so hasName is the way to tell "unset" from "set".
		return (m_Name != null ? m_Name : "");
	}

	/**
	 * Returns the previous name as getName sees it, so an unset name comes back as "" rather than
	 * null.
	 */
	public String setName(String value) {
		String ret = getName();
		if (value != null)
			m_Name = value;
		else
			m_Name = null;
		return ret;
	}

	public boolean hasName() {
		// Both null and "" count as no name, so setName("") also stops the name attribute from
		// being written.
		if (m_Name != null && !m_Name.equals(""))
			return true;
		else
			return false;
	}

	public String unsetName() {
		// Returns the old name, or "" if none was set, then clears the field.
		String ret = getName();
		m_Name = null;
		return ret;
	}

	private void internalAddScript(IPVScript item) {

	}

	private void internalRemScript(IPVScript item) {

	}

	/**
	 * Refresh a Script
	 * 
	 * @param item
	 * @param old
	 */
	public void refreshScript(IPVScript item, IPVScript old) {
		// Called after a child changes, for example its ID. A null item with a non-null old one
		// removes the old child. Otherwise, if the item's ID is not yet a key and old had a
		// different ID, the item is inserted after old's entry and old is removed, so the item
		// takes old's place. If old is null or has the same ID, the item is appended instead. If
		// the new ID is already a key, the map is left as it is.
		super.refreshScript(item, old);
		if (item == null) {
			if (old != null)
				remScript(old);
		} else {
			// item.getID() must not be null here, since its string form is the map key.
			String id = item.getID().toString();
			if (!internalGetIDScriptMap().containsKey(id))
				if (old != null && old.getID() != null && !old.getID().toString().equals(id)) {
					// Example: old has ID "a" at position 2 and item has ID "b"; put("a","b",item)
					// places b right after a, and remScript(old) then removes a (and clears old's
					// parent), leaving b at position 2.
					internalGetIDScriptMap().put(old.getID().toString(), id, item);
					remScript(old);
				} else
					internalGetIDScriptMap().put(id, item);
			internalRemScript(old);
			internalAddScript(item);
			// Only BaseIdentifiable children get the refresh call; other IPVScript implementations
			// are only re-keyed.
			if (item instanceof BaseIdentifiable)
				((BaseIdentifiable) item).refresh();
		}
	}

	/**
	 * Add a Script to the end
	 * 
	 * @param item
	 * @return Script
	 */
	public Script addScript(IPVScript item) {
		// An entry already under this ID is removed first, so re-adding a script moves it to the
		// end instead of duplicating the key. The item must be a Script, because of the cast used
		// to set its parent.
		String key = item.getID().toString();
		if (internalGetIDScriptMap().containsKey(key))
			internalGetIDScriptMap().removeKey(key);
		internalGetIDScriptMap().put(key, item);
		((Script) item).setParentContainer(this);
		internalAddScript(item);
		return (Script) item;
	}

	/**
	 * Add a Script after another Script
	 * 
	 * @param item
	 * @param prev
	 * @return Script
	 */
	public Script addScript(IPVScript item, IPVScript prev) {
		// A null prev gives a null predecessor key, so where the item lands is left to
		// MappedList's handling of a null predecessor, as used by moveupScript.
		String prevKey = (prev != null ? prev.getID().toString() : null);
		String key = item.getID().toString();
		if (internalGetIDScriptMap().containsKey(key))
			internalGetIDScriptMap().removeKey(key);
		internalGetIDScriptMap().put(prevKey, key, item);
		((Script) item).setParentContainer(this);
		internalAddScript(item);
		return (Script) item;
	}

	/**
	 * Move a Script after another Script
	 * 
	 * @param item
	 * @param prev
	 */
	public void moveScript(IPVScript item, IPVScript prev) {
		String prevKey = (prev != null ? prev.getID().toString() : null);
		String key = item.getID().toString();
		// Re-keys the item in place without touching its parent; if the item was not in the map
		// before, it is still inserted but its parent is not set.
		internalGetIDScriptMap().removeKey(key);
		internalGetIDScriptMap().put(prevKey, key, item);
	}

	/**
	 * Move a Script without a predecessor
	 * 
	 * @param item
	 */
	public void moveupScript(IPVScript item) {
		moveScript(item, null);
	}

	/**
	 * @param item
	 * @return deleted Script or null
	 */
	public Script remScript(IPVScript item) {
		Script tmp = null;
		// Returns the entry stored under the item's ID, which may be a different object from item,
		// or null if there is none; the passed item's parent is cleared in every case.
		String id = item.getID().toString();
		if (internalHasIDScriptMap()) {
			tmp = (Script) internalGetIDScriptMap().get(id);
			internalGetIDScriptMap().removeKey(id);
		}
		internalRemScript(item);
		((Script) item).setParentContainer(null);
		return tmp;
	}

	/**
	 * Storage has Script list
	 * 
	 * @return true if the storage has Script list else false
	 */
	public boolean hasScriptList() {
		// False both when the map was never created and when it exists but is empty.
		if (getScriptList().isEmpty())
			return false;
		else
			return true;
	}

	/**
	 * Get the Script list
	 * 
	 * @return list of PVScript
	 */
	public List<IPVScript> getScriptList() {
		// Returns the live map rather than a copy, so later add and remove calls show through it;
		// the empty fallback list cannot be modified.
		List<IPVScript> res = Collections.emptyList();
		if (internalHasIDScriptMap())
			res = internalGetIDScriptMap();
		return res;
	}

	/**
	 * Storage has a Script with the specified ID
	 * 
	 * @param value
	 * @return true if the storage has a Script with the specified ID else false
	 */
	public boolean hasScriptWithID(ID value) {
		// A null ID, or a map that was never created, gives false without allocating the map.
		return (internalHasIDScriptMap() && value != null ? internalGetIDScriptMap().containsKey(value.toString())
				: false);
	}

	/**
	 * Get the Script with the specified ID
	 * 
	 * @param value
	 * @return PVScript
	 */
	public IPVScript getScriptWithID(ID value) {
		IPVScript ret = null;
		if (internalHasIDScriptMap() && value != null)
			ret = internalGetIDScriptMap().get(value.toString());
		return ret;
	}

	/**
	 * Get the first Script
	 * 
	 * @return first Script
	 */
	public IPVScript getFirstScript() {
		IPVScript item = null;
		// Returns null for an empty list instead of throwing on get(0).
		if (hasScriptList())
			item = getScriptList().get(0);
		return item;
	}

	private void internalAddProperty(IPVProperty item) {

	}

	private void internalRemProperty(IPVProperty item) {

	}

	/**
	 * Refresh a Property
	 * 
	 * @param item
	 * @param old
	 */
	public void refreshProperty(IPVProperty item, IPVProperty old) {
		// Same replacement rules as refreshScript: the item takes old's position when old had a
		// different ID and the new ID is not yet a key; otherwise it is appended or left
		// unchanged.
		super.refreshProperty(item, old);
		if (item == null) {
			if (old != null)
				remProperty(old);
		} else {
			String id = item.getID().toString();
			if (!internalGetIDPropertyMap().containsKey(id))
				if (old != null && old.getID() != null && !old.getID().toString().equals(id)) {
					internalGetIDPropertyMap().put(old.getID().toString(), id, item);
					remProperty(old);
				} else
					internalGetIDPropertyMap().put(id, item);
			internalRemProperty(old);
			internalAddProperty(item);
			if (item instanceof BaseIdentifiable)
				((BaseIdentifiable) item).refresh();
		}
	}

	/**
	 * Add a Property to the end
	 * 
	 * @param item
	 * @return Property
	 */
	public Property addProperty(IPVProperty item) {
		// Replaces any property with the same ID and moves it to the end; the item must be a
		// Property because of the cast.
		String key = item.getID().toString();
		if (internalGetIDPropertyMap().containsKey(key))
			internalGetIDPropertyMap().removeKey(key);
		internalGetIDPropertyMap().put(key, item);
		((Property) item).setParentContainer(this);
		internalAddProperty(item);
		return (Property) item;
	}

	/**
	 * Add a Property after another Property
	 * 
	 * @param item
	 * @param prev
	 * @return Property
	 */
	public Property addProperty(IPVProperty item, IPVProperty prev) {
		// A null prev passes a null predecessor key to MappedList.
		String prevKey = (prev != null ? prev.getID().toString() : null);
		String key = item.getID().toString();
		if (internalGetIDPropertyMap().containsKey(key))
			internalGetIDPropertyMap().removeKey(key);
		internalGetIDPropertyMap().put(prevKey, key, item);
		((Property) item).setParentContainer(this);
		internalAddProperty(item);
		return (Property) item;
	}

	/**
	 * Move a Property after another Property
	 * 
	 * @param item
	 * @param prev
	 */
	public void moveProperty(IPVProperty item, IPVProperty prev) {
		String prevKey = (prev != null ? prev.getID().toString() : null);
		String key = item.getID().toString();
		// Changes only the position; the parent link is left as it is.
		internalGetIDPropertyMap().removeKey(key);
		internalGetIDPropertyMap().put(prevKey, key, item);
	}

	/**
	 * Move a Property without a predecessor
	 * 
	 * @param item
	 */
	public void moveupProperty(IPVProperty item) {
		moveProperty(item, null);
	}

	/**
	 * @param item
	 * @return deleted Property or null
	 */
	public Property remProperty(IPVProperty item) {
		Property tmp = null;
		// The returned entry is looked up by ID and may be a different object from item; item's
		// parent is cleared either way.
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
	 * Storage has Property list
	 * 
	 * @return true if the storage has Property list else false
	 */
	public boolean hasPropertyList() {
		if (getPropertyList().isEmpty())
			return false;
		else
			return true;
	}

	/**
	 * Get the Property list
	 * 
	 * @return list of PVProperty
	 */
	public List<IPVProperty> getPropertyList() {
		// Live view of the property map, or an unmodifiable empty list before the map exists.
		List<IPVProperty> res = Collections.emptyList();
		if (internalHasIDPropertyMap())
			res = internalGetIDPropertyMap();
		return res;
	}

	/**
	 * Storage has a Property with the specified ID
	 * 
	 * @param value
	 * @return true if the storage has a Property with the specified ID else false
	 */
	public boolean hasPropertyWithID(ID value) {
		// False for a null ID or a map that was never created.
		return (internalHasIDPropertyMap() && value != null ? internalGetIDPropertyMap().containsKey(value.toString())
				: false);
	}

	/**
	 * Get the Property with the specified ID
	 * 
	 * @param value
	 * @return PVProperty
	 */
	public IPVProperty getPropertyWithID(ID value) {
		IPVProperty ret = null;
		if (internalHasIDPropertyMap() && value != null)
			ret = internalGetIDPropertyMap().get(value.toString());
		return ret;
	}

	/**
	 * Get the first Property
	 * 
	 * @return first Property
	 */
	public IPVProperty getFirstProperty() {
		IPVProperty item = null;
		// Null when there are no properties.
		if (hasPropertyList())
			item = getPropertyList().get(0);
		return item;
	}

	public boolean hasPropertyWithName(String value) {
		// Linear scan comparing value with each property's getName; a null value, or a map that
		// was never created, gives false.
		if (internalHasIDPropertyMap() && value != null) {
			IPVProperty item;
			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext();) {
				item = iter.next();
				if (value.equals(item.getName()))
					return true;
			}
		}
		return false;
	}

	public IPVProperty getPropertyWithName(String value) {
		IPVProperty ret = null;
		if (internalHasIDPropertyMap() && value != null) {
			IPVProperty item;
			// The ret == null test stops the loop at the first match, so with duplicate names the
			// property earliest in list order is returned.
			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); ret == null && iter.hasNext();) {
				item = iter.next();
				if (value.equals(item.getName())) {
					ret = item;
				}
			}
		}
		return ret;
	}

	private void internalAddDesc(IPVDesc item) {

	}

	private void internalRemDesc(IPVDesc item) {

	}

	/**
	 * Refresh a Desc
	 * 
	 * @param item
	 * @param old
	 */
	public void refreshDesc(IPVDesc item, IPVDesc old) {
		// Same replacement rules as refreshScript, applied to description children.
		super.refreshDesc(item, old);
		if (item == null) {
			if (old != null)
				remDesc(old);
		} else {
			String id = item.getID().toString();
			if (!internalGetIDDescMap().containsKey(id))
				if (old != null && old.getID() != null && !old.getID().toString().equals(id)) {
					internalGetIDDescMap().put(old.getID().toString(), id, item);
					remDesc(old);
				} else
					internalGetIDDescMap().put(id, item);
			internalRemDesc(old);
			internalAddDesc(item);
			if (item instanceof BaseIdentifiable)
				((BaseIdentifiable) item).refresh();
		}
	}

	/**
	 * Add a Desc to the end
	 * 
	 * @param item
	 * @return Desc
	 */
	public Desc addDesc(IPVDesc item) {
		// Replaces any description with the same ID and moves it to the end; the item must be a
		// Desc because of the cast.
		String key = item.getID().toString();
		if (internalGetIDDescMap().containsKey(key))
			internalGetIDDescMap().removeKey(key);
		internalGetIDDescMap().put(key, item);
		((Desc) item).setParentContainer(this);
		internalAddDesc(item);
		return (Desc) item;
	}

	/**
	 * Add a Desc after another Desc
	 * 
	 * @param item
	 * @param prev
	 * @return Desc
	 */
	public Desc addDesc(IPVDesc item, IPVDesc prev) {
		// A null prev passes a null predecessor key to MappedList.
		String prevKey = (prev != null ? prev.getID().toString() : null);
		String key = item.getID().toString();
		if (internalGetIDDescMap().containsKey(key))
			internalGetIDDescMap().removeKey(key);
		internalGetIDDescMap().put(prevKey, key, item);
		((Desc) item).setParentContainer(this);
		internalAddDesc(item);
		return (Desc) item;
	}

	/**
	 * Move a Desc after another Desc
	 * 
	 * @param item
	 * @param prev
	 */
	public void moveDesc(IPVDesc item, IPVDesc prev) {
		String prevKey = (prev != null ? prev.getID().toString() : null);
		String key = item.getID().toString();
		// Changes only the position; the parent link is left as it is.
		internalGetIDDescMap().removeKey(key);
		internalGetIDDescMap().put(prevKey, key, item);
	}

	/**
	 * Move a Desc without a predecessor
	 * 
	 * @param item
	 */
	public void moveupDesc(IPVDesc item) {
		moveDesc(item, null);
	}

	/**
	 * @param item
	 * @return deleted Desc or null
	 */
	public Desc remDesc(IPVDesc item) {
		Desc tmp = null;
		// Returns the entry stored under item's ID or null; item's parent is cleared either way.
		String id = item.getID().toString();
		if (internalHasIDDescMap()) {
			tmp = (Desc) internalGetIDDescMap().get(id);
			internalGetIDDescMap().removeKey(id);
		}
		internalRemDesc(item);
		((Desc) item).setParentContainer(null);
		return tmp;
	}

	/**
	 * Storage has Desc list
	 * 
	 * @return true if the storage has Desc list else false
	 */
	public boolean hasDescList() {
		if (getDescList().isEmpty())
			return false;
		else
			return true;
	}

	/**
	 * Get the Desc list
	 * 
	 * @return list of PVDesc
	 */
	public List<IPVDesc> getDescList() {
		// Live view of the description map, or an unmodifiable empty list before the map exists.
		List<IPVDesc> res = Collections.emptyList();
		if (internalHasIDDescMap())
			res = internalGetIDDescMap();
		return res;
	}

	/**
	 * Storage has a Desc with the specified ID
	 * 
	 * @param value
	 * @return true if the storage has a Desc with the specified ID else false
	 */
	public boolean hasDescWithID(ID value) {
		// False for a null ID or a map that was never created.
		return (internalHasIDDescMap() && value != null ? internalGetIDDescMap().containsKey(value.toString()) : false);
	}

	/**
	 * Get the Desc with the specified ID
	 * 
	 * @param value
	 * @return PVDesc
	 */
	public IPVDesc getDescWithID(ID value) {
		IPVDesc ret = null;
		if (internalHasIDDescMap() && value != null)
			ret = internalGetIDDescMap().get(value.toString());
		return ret;
	}

	/**
	 * Get the first Desc
	 * 
	 * @return first Desc
	 */
	public IPVDesc getFirstDesc() {
		IPVDesc item = null;
		// Null when there are no descriptions.
		if (hasDescList())
			item = getDescList().get(0);
		return item;
	}

	public ModelFactory getFactory() {
		// Every child created in this class comes from this shared factory instance.
		return ModelFactory.getInstance();
	}

	protected void clear() {
		// super.clear runs first, then reset so children are reset and the cache dropped before
		// the fields are wiped. The maps are emptied but kept allocated, and m_ID goes back to the
		// empty form, so hasID turns false.
		super.clear();
		reset();
		m_ID = ID.EMPTY.toString();
		m_RestrictionID = null;
		m_Name = null;
		if (internalHasIDScriptMap())
			internalGetIDScriptMap().clear();
		if (internalHasIDPropertyMap())
			internalGetIDPropertyMap().clear();
		if (internalHasIDDescMap())
			internalGetIDDescMap().clear();
	}

	public void reset() {
		// Propagates reset to each child that is a BaseIdentifiable in all three collections, then
		// drops the cache.
		super.reset();
		if (internalHasIDScriptMap()) {
			IPVScript item;
			for (Iterator<IPVScript> iter = internalGetIDScriptMap().iterator(); iter.hasNext();) {
				item = iter.next();
				if (item != null && item instanceof BaseIdentifiable)
					((BaseIdentifiable) item).reset();
			}
		}
		if (internalHasIDPropertyMap()) {
			IPVProperty item;
			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext();) {
				item = iter.next();
				if (item != null && item instanceof BaseIdentifiable)
					((BaseIdentifiable) item).reset();
			}
		}
		if (internalHasIDDescMap()) {
			IPVDesc item;
			for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext();) {
				item = iter.next();
				if (item != null && item instanceof BaseIdentifiable)
					((BaseIdentifiable) item).reset();
			}
		}
		clearCache();
	}

	public void refresh() {
		// Propagates refresh to BaseIdentifiable children in the same order as reset, but leaves
		// the cache as it is.
		super.refresh();
		if (internalHasIDScriptMap()) {
			IPVScript item;
			for (Iterator<IPVScript> iter = internalGetIDScriptMap().iterator(); iter.hasNext();) {
				item = iter.next();
				if (item != null && item instanceof BaseIdentifiable)
					((BaseIdentifiable) item).refresh();
			}
		}
		if (internalHasIDPropertyMap()) {
			IPVProperty item;
			for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext();) {
				item = iter.next();
				if (item != null && item instanceof BaseIdentifiable)
					((BaseIdentifiable) item).refresh();
			}
		}
		if (internalHasIDDescMap()) {
			IPVDesc item;
			for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext();) {
				item = iter.next();
				if (item != null && item instanceof BaseIdentifiable)
					((BaseIdentifiable) item).refresh();
			}
		}
	}

	public void dispose() {
		// clear empties the node before the parent link is dropped, so nothing in clear sees a
		// null parent.
		super.dispose();
		clear();
		m_Parent = null;
	}

	/**
	 * Synchronized with getCache, so a clear cannot interleave with lazy creation of the map.
	 */
	private synchronized void clearCache() {
		if (m_Cache != null) {
			m_Cache.clear();
			m_Cache = null;
		}
	}

	public synchronized Map<Object, Object> getCache() {
		// Creates the map on first use after construction or after a reset.
		if (m_Cache == null) {
			m_Cache = new HashMap<Object, Object>();
		}
		return m_Cache;
	}

	public IPVModel getModelContainer() {
		// Resolved through the parent chain; a detached restriction returns null.
		IPVModel model = (getParentContainer() != null ? getParentContainer().getModelContainer() : null);
		return model;
	}

	public IPVIdentifiable getParentContainer() {
		return m_Parent;
	}

	protected void setParentContainer(IPVIdentifiable parent) {
		// Setting the parent also refreshes this node and, through refresh, its children.
		m_Parent = parent;
		refresh();
	}

	public ID getObjectContainerID() {
		// Uses the superclass value when it is non-null; otherwise it asks the parent, which may
		// itself defer upward through further BaseIdentifiable parents.
		ID ret = super.getObjectContainerID();
		if (ret == null) {
			IPVIdentifiable parent = getParentContainer();
			if (parent != null && parent instanceof BaseIdentifiable)
				ret = ((BaseIdentifiable) parent).getObjectContainerID();
		}
		return ret;
	}

	public void fromObject(IPVIdentifiable object) {
		// The container and a snapshot of the current state are taken before clear, so the RestSet
		// can be given both the old and the new state; clear does not touch m_Parent.
		IPVIdentifiable container = getParentContainer();
		Restriction old = getFactory().newRestriction(this);
		clear();
		// The ID is taken from any IPVIdentifiable, but the other fields and children only when
		// the object is an IPVRestriction.
		if (object.getID() != null)
			m_ID = object.getID().toString();
		else
			m_ID = null;
		if (object instanceof IPVRestriction) {
			IPVRestriction copy = (IPVRestriction) object;
			if (copy.getRestrictionID() != null)
				m_RestrictionID = copy.getRestrictionID().toString();
			else
				m_RestrictionID = null;
			m_Name = copy.getName();

			for (Iterator<IPVScript> idx = copy.getScriptList().iterator(); idx.hasNext();) {
				IPVScript value = idx.next();
				Script item = getFactory().newScript(value);
				addScript(item);
			}
			for (Iterator<IPVProperty> idx = copy.getPropertyList().iterator(); idx.hasNext();) {
				IPVProperty value = idx.next();
				Property item = getFactory().newProperty(value);
				addProperty(item);
			}
			for (Iterator<IPVDesc> idx = copy.getDescList().iterator(); idx.hasNext();) {
				IPVDesc value = idx.next();
				Desc item = getFactory().newDesc(value);
				addDesc(item);
			}
			// The owning RestSet is notified only in the IPVRestriction branch and only when the
			// parent is a RestSet.
			if (container != null && container instanceof RestSet)
				((RestSet) container).refreshRestriction(this, old);
		}
	}

	public void toXML(Node parent) {
		Node child = null;
		// A Document parent gets a namespaced root element; any other node gets a child through
		// NodeEx under the cm prefix.
		if (parent instanceof Document) {
			child = ((Document) parent).createElementNS("http://www.pure-systems.com/consul/model", "cm:restriction");
			parent.appendChild(child);
		} else
			child = NodeEx.createChildNode(parent, "restriction", "http://www.pure-systems.com/consul/model", "cm");
		// Attributes are written only when set, matching how fromXML treats missing or empty
		// attributes as unset.
		if (hasID())
			NodeEx.setAttribute(child, "id", getID().toString());
		if (hasRestrictionID())
			NodeEx.setAttribute(child, "restriction", getRestrictionID().toString());
		if (hasName())
			NodeEx.setAttribute(child, "name", getName());
		if (internalHasIDScriptMap()) {
			IPVScript item;
			for (Iterator<IPVScript> iter = internalGetIDScriptMap().iterator(); iter.hasNext();) {
				item = iter.next();
				// Scripts are written as direct children, before the properties and desc wrappers,
				// in list order.
				item.toXML(child);
			}
		}
		Node subchild;
		boolean createPropertiesContainer = false;
		// The properties wrapper is only created when at least one property exists, so an empty
		// list produces no element.
		createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
		if (createPropertiesContainer) {
			subchild = null;
			if (child instanceof Document) {
				subchild = ((Document) child).createElementNS("http://www.pure-systems.com/consul/model", "cm:properties");
				child.appendChild(subchild);
			} else
				subchild = NodeEx.createChildNode(child, "properties", "http://www.pure-systems.com/consul/model", "cm");
			if (internalHasIDPropertyMap()) {
				IPVProperty item;
				for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext();) {
					item = iter.next();
					// Each property writes itself under the wrapper, in list order.
					item.toXML(subchild);
				}
			}
		}
		boolean createDescsContainer = false;
		// Like properties, the desc wrapper is only written when at least one description exists.
		createDescsContainer = createDescsContainer || !getDescList().isEmpty();
		if (createDescsContainer) {
			subchild = null;
			if (child instanceof Document) {
				subchild = ((Document) child).createElementNS("http://www.pure-systems.com/consul/model", "cm:desc");
				child.appendChild(subchild);
			} else
				subchild = NodeEx.createChildNode(child, "desc", "http://www.pure-systems.com/consul/model", "cm");
			if (internalHasIDDescMap()) {
				IPVDesc item;
				for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext();) {
					item = iter.next();
					item.toXML(subchild);
				}
			}
		}
	}

	public void toXMLString(StringBuffer buffer) {
		// A buffer that starts empty means this element is the root, so the namespace declaration
		// goes on this tag; an element appended into an existing buffer relies on an enclosing
		// declaration.
		boolean empty = (buffer.length() == 0);
		buffer.append("<cm:restriction");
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
			// The name is escaped because it is free text, while IDs are appended as they are.
			XMLString.escape(getName(), buffer);
			buffer.append("\"");
		}
		buffer.append(">");
		if (internalHasIDScriptMap()) {
			IPVScript item;
			for (Iterator<IPVScript> iter = internalGetIDScriptMap().iterator(); iter.hasNext();) {
				item = iter.next();
				// Children append their own markup to the same buffer in list order.
				item.toXMLString(buffer);
			}
		}
		boolean createPropertiesContainer = false;
		createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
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
				IPVProperty item;
				for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext();) {
					item = iter.next();
					item.toXMLString(buffer);
				}
			}
			// Each closing wrapper tag ends with a newline; opening tags do not.
			buffer.append("</cm:properties>\n");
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
				IPVDesc item;
				for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext();) {
					item = iter.next();
					item.toXMLString(buffer);
				}
			}
			buffer.append("</cm:desc>\n");
		}
		buffer.append("</cm:restriction>\n");
	}

	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException {
		// With an empty buffer an XML declaration naming the given encoding comes first; the
		// encoding is also passed down to every child.
		boolean empty = (buffer.length() == 0);
		if (empty) {
			buffer.append("<?xml version=\"1.0\" encoding=\"");
			buffer.append(encoding);
			buffer.append("\"?>\n");
		}
		buffer.append("<cm:restriction");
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
			XMLString.escape(getName(), buffer);
			buffer.append("\"");
		}
		buffer.append(">");
		if (internalHasIDScriptMap()) {
			IPVScript item;
			for (Iterator<IPVScript> iter = internalGetIDScriptMap().iterator(); iter.hasNext();) {
				item = iter.next();
				// The encoding is forwarded so nested elements use the same variant of the writer.
				item.toXMLString(buffer, encoding);
			}
		}
		boolean createPropertiesContainer = false;
		createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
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
				IPVProperty item;
				for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext();) {
					item = iter.next();
					item.toXMLString(buffer, encoding);
				}
			}
			buffer.append("</cm:properties>\n");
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
				IPVDesc item;
				for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext();) {
					item = iter.next();
					item.toXMLString(buffer, encoding);
				}
			}
			buffer.append("</cm:desc>\n");
		}
		buffer.append("</cm:restriction>\n");
	}

	public void toXMLStream(OutputStream stream) throws IOException {
		boolean empty = false;
		// Strings are turned into bytes with String.getBytes(), that is the platform default
		// charset, and no XML declaration is written.
		stream.write("<cm:restriction".getBytes());
		if (empty) {
			stream.write(" xmlns:cm=\"".getBytes());
			stream.write("http://www.pure-systems.com/consul/model".getBytes());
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
			// XMLString.escape is applied to the name before it is converted to bytes.
			stream.write(XMLString.escape(getName()).getBytes());
			stream.write("\"".getBytes());
		}
		stream.write(">".getBytes());
		if (internalHasIDScriptMap()) {
			IPVScript item;
			for (Iterator<IPVScript> iter = internalGetIDScriptMap().iterator(); iter.hasNext();) {
				item = iter.next();
				// Each child writes its own bytes directly to the same stream in list order.
				item.toXMLStream(stream);
			}
		}
		boolean createPropertiesContainer = false;
		createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
		if (createPropertiesContainer) {
			stream.write("<cm:properties".getBytes());
			if (empty) {
				stream.write(" xmlns:cm=\"".getBytes());
				stream.write("http://www.pure-systems.com/consul/model".getBytes());
				stream.write("\"".getBytes());
				empty = false;
			}
			stream.write(">".getBytes());
			if (internalHasIDPropertyMap()) {
				IPVProperty item;
				for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext();) {
					item = iter.next();
					item.toXMLStream(stream);
				}
			}
			stream.write("</cm:properties>\n".getBytes());
		}
		boolean createDescsContainer = false;
		createDescsContainer = createDescsContainer || !getDescList().isEmpty();
		if (createDescsContainer) {
			stream.write("<cm:desc".getBytes());
			if (empty) {
				stream.write(" xmlns:cm=\"".getBytes());
				stream.write("http://www.pure-systems.com/consul/model".getBytes());
				stream.write("\"".getBytes());
				empty = false;
			}
			stream.write(">".getBytes());
			if (internalHasIDDescMap()) {
				IPVDesc item;
				for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext();) {
					item = iter.next();
					item.toXMLStream(stream);
				}
			}
			stream.write("</cm:desc>\n".getBytes());
		}
		stream.write("</cm:restriction>\n".getBytes());
	}

	/**
	 * Every string is encoded with the given encoding; an unknown encoding name makes getBytes
	 * throw UnsupportedEncodingException, which is an IOException.
	 */
	public void toXMLStream(OutputStream stream, String encoding) throws IOException {
		boolean empty = false;
		if (empty) {
			stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
			stream.write(encoding.getBytes(encoding));
			stream.write("\"?>\n".getBytes(encoding));
		}
		stream.write("<cm:restriction".getBytes(encoding));
		if (empty) {
			stream.write(" xmlns:cm=\"".getBytes(encoding));
			stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding));
			stream.write("\"".getBytes(encoding));
			empty = false;
		}
		if (hasID()) {
			stream.write(" cm:id=\"".getBytes(encoding));
			stream.write(getID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (hasRestrictionID()) {
			stream.write(" cm:restriction=\"".getBytes(encoding));
			stream.write(getRestrictionID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (hasName()) {
			stream.write(" cm:name=\"".getBytes(encoding));
			stream.write(XMLString.escape(getName()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		stream.write(">".getBytes(encoding));
		if (internalHasIDScriptMap()) {
			IPVScript item;
			for (Iterator<IPVScript> iter = internalGetIDScriptMap().iterator(); iter.hasNext();) {
				item = iter.next();
				// The encoding is forwarded so children write bytes in the same charset.
				item.toXMLStream(stream, encoding);
			}
		}
		boolean createPropertiesContainer = false;
		createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
		if (createPropertiesContainer) {
			stream.write("<cm:properties".getBytes(encoding));
			if (empty) {
				stream.write(" xmlns:cm=\"".getBytes(encoding));
				stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding));
				stream.write("\"".getBytes(encoding));
				empty = false;
			}
			stream.write(">".getBytes(encoding));
			if (internalHasIDPropertyMap()) {
				IPVProperty item;
				for (Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator(); iter.hasNext();) {
					item = iter.next();
					item.toXMLStream(stream, encoding);
				}
			}
			stream.write("</cm:properties>\n".getBytes(encoding));
		}
		boolean createDescsContainer = false;
		createDescsContainer = createDescsContainer || !getDescList().isEmpty();
		if (createDescsContainer) {
			stream.write("<cm:desc".getBytes(encoding));
			if (empty) {
				stream.write(" xmlns:cm=\"".getBytes(encoding));
				stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding));
				stream.write("\"".getBytes(encoding));
				empty = false;
			}
			stream.write(">".getBytes(encoding));
			if (internalHasIDDescMap()) {
				IPVDesc item;
				for (Iterator<IPVDesc> iter = internalGetIDDescMap().iterator(); iter.hasNext();) {
					item = iter.next();
					item.toXMLStream(stream, encoding);
				}
			}
			stream.write("</cm:desc>\n".getBytes(encoding));
		}
		stream.write("</cm:restriction>\n".getBytes(encoding));
	}

	public void fromXML(Node parent) {
		// As in fromObject, the container and a snapshot are captured before clear wipes the
		// fields.
		IPVIdentifiable container = getParentContainer();
		Restriction old = getFactory().newRestriction(this);
		clear();
		if (parent != null) {
			Node node = parent;
			// A whole Document is read from its root element.
			if (parent instanceof Document)
				node = ((Document) parent).getDocumentElement();

			String value;
			NodeEx parentEx = new NodeEx(node);
			value = parentEx.getAttribute("id");
			// An empty attribute value counts as absent, so the default set by clear remains.
			if (!"".equals(value))
				setID(new ID(value));

			value = parentEx.getAttribute("restriction");
			if (!"".equals(value))
				setRestrictionID(new ID(value));

			value = parentEx.getAttribute("name");
			if (!"".equals(value))
				setName(value);

			NodeEx nEx;
			// Children are added in document order, so list order follows the XML. A later child
			// with an ID already seen replaces the earlier one and moves it to the end, through
			// addScript, addProperty or addDesc.
			for (Node n = parentEx.getNode().getFirstChild(); n != null; n = n.getNextSibling()) {
				String nName = NodeEx.getName(n);
				// Only script elements directly under the restriction are read; properties and
				// mimedesc entries are read only inside their properties and desc wrappers, and
				// other elements are ignored.
				if (nName.equals("script")) {
					Script object = getFactory().newScript();
					object.fromXML(n);
					addScript(object);
				} else if (nName.equals("properties")) {
					nEx = new NodeEx(n);
					for (Node propertiesn = nEx.getNode().getFirstChild(); propertiesn != null; propertiesn = propertiesn
							.getNextSibling()) {
						String propertiesnName = NodeEx.getName(propertiesn);
						if (propertiesnName.equals("property")) {
							Property object = getFactory().newProperty();
							object.fromXML(propertiesn);
							addProperty(object);
						}
					}
				} else if (nName.equals("desc")) {
					nEx = new NodeEx(n);
					for (Node descsn = nEx.getNode().getFirstChild(); descsn != null; descsn = descsn.getNextSibling()) {
						String descsnName = NodeEx.getName(descsn);
						if (descsnName.equals("mimedesc")) {
							Desc object = getFactory().newDesc();
							object.fromXML(descsn);
							addDesc(object);
						}
					}
				}
			}
			// A restriction parsed without an id attribute gets a fresh ID; with a null node the
			// ID stays empty.
			if (!hasID())
				setID(new ID());
		}
		// Runs even when the node is null, so a RestSet parent is still told that this restriction
		// was cleared.
		if (container != null && container instanceof RestSet)
			((RestSet) container).refreshRestriction(this, old);
	}
}
