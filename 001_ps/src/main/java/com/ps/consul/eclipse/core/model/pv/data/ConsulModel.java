/*
 * Holds one model: an id, a version, a type, an optional root ID for its elements, and four
 * ordered child collections (properties, descriptions, restriction sets and elements). Each
 * collection is a MappedList keyed by the child's ID string, so children can be found by ID and
 * iterated in list order; elements also get a name-to-ID index. Children enter through the add
 * methods, which key them and make this model their parent. The copy constructor, fromObject and
 * fromXML build every child through the shared ModelFactory and then route it through those add
 * methods. The same tree is written out four ways: as DOM nodes, into a StringBuffer, or onto a
 * byte stream, each with or without a named encoding; head holds properties and desc, while
 * restrictions and elements are siblings of head.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.internal.model.compatibility.InternalConsulModel;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.object.MappedList;
import com.ps.object.PooledString;
import com.ps.object.SingletonMap;
import com.ps.object.StringPool;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;
import com.ps.xml.XMLString;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each add and rem method casts its argument to the concrete Property, Desc, RestSet or Element
 * class, so only objects of those classes can be stored here; any other implementation of the
 * interfaces fails with ClassCastException in those methods.
 */
public class ConsulModel extends InternalConsulModel {
	/**
	 * Gives a new model a fresh ID at once, so hasID is true and every writer emits an id
	 * attribute.
	 */
	public ConsulModel() {
		super();
		this.setID(new ID());
	}
	
	
	/**
	 * Builds an independent model from any IPVModel: scalar fields are copied, and each child is
	 * recreated by the factory and registered here, so this model holds new child objects parented
	 * to itself.
	 */
	public ConsulModel(
			IPVModel copy 
	) {
		super();
		// The ID is stored as its string form; a null source ID leaves m_ID null, which getID
		// returns as null and hasID reports as absent.
		if (copy.getID()==null)
			this.m_ID = null;
		else
			this.m_ID = copy.getID().toString();
		// Version and type are assigned to the fields directly rather than through the setters, so
		// they do not pass through PooledString.pool here.
		this.m_Version = copy.getVersion();
		this.m_Type = copy.getType();
		{
			Iterator<IPVProperty> iter = copy.getPropertyList().iterator();
			while (iter.hasNext()) {
				IPVProperty value = iter.next();
				// The factory result, not the source item, is added; addProperty keys it by its ID
				// and sets this model as its parent.
				Property item = this.getFactory().newProperty(value);
				this.addProperty(item);
			}
		}
		{
			Iterator<IPVDesc> iter = copy.getDescList().iterator();
			while (iter.hasNext()) {
				IPVDesc value = iter.next();
				Desc item = this.getFactory().newDesc(value);
				this.addDesc(item);
			}
		}
		{
			Iterator<IPVRestSet> iter = copy.getRestSetList().iterator();
			while (iter.hasNext()) {
				IPVRestSet value = iter.next();
				RestSet item = this.getFactory().newRestSet(value);
				this.addRestSet(item);
			}
		}
		// A ConsulModel source returns ID.EMPTY, not null, when its root ID is unset, so the copy
		// stores the EMPTY string, which hasElementsRootID still treats as unset.
		if (copy.getElementsRootID()==null)
			this.m_RootIDOfElements = null;
		else
			this.m_RootIDOfElements = copy.getElementsRootID().toString();
		{
			Iterator<IPVElement> iter = copy.getElementList().iterator();
			while (iter.hasNext()) {
				IPVElement value = iter.next();
				Element item = null;
				
				// Elements whose klass is "ps:reference" are built as element references; if the
				// factory gives null for them, or the klass is anything else, the plain newElement
				// path below is used.
				if ("ps:reference".equals(value.getKlass())) {
					item 
						= this.getFactory().newElementReference(value);
				}
				
				if (item==null)
					item 
						= this.getFactory().newElement(value);
				// Element registration also records each named element in the name index.
				this.addElement(item);
			}
		}
		// Only a ConsulModel source shares its StringPool: both models then reference the same
		// pool object, and dispose on either one calls free on it.
		if (copy instanceof ConsulModel)
			this.m_StringPool = ((ConsulModel)copy).m_StringPool;
	}
	
	/**
	 * Null or empty arguments are skipped, leaving the defaults of "" for version and type and the
	 * EMPTY ID string for the id. For example, new ConsulModel(ID.EMPTY, "1", null) keeps type "",
	 * stores the pooled version "1", and then gets a generated ID because hasID is still false.
	 */
	public ConsulModel(
			ID id
			,String version
			,String type
	) {
		super();
		if (id!=null && !id.equals(ID.EMPTY))
			this.setID(id);
		if (version!=null && !version.equals(""))
			this.setVersion(version);
		if (type!=null && !type.equals(""))
			this.setType(type);
		if (!this.hasID())
			this.setID(new ID());
	}
	
	/**
	 * Parses the given DOM node; fromXML clears the model first and generates an ID when the node
	 * carries none.
	 */
	public ConsulModel(
			org.w3c.dom.Node node
	) {
		super();
		this.fromXML(node);
	}	
	// ID
	private String m_ID = ID.EMPTY.toString();
	/**
	 * The ID is kept as its string form, initially the string of ID.EMPTY, and a new ID object is
	 * built on every call, so repeated calls return distinct objects; a null string yields null.
	 */
	@Override
	public ID getID() {
		ID res = null;
		if (this.m_ID!=null)
			res = new ID(this.m_ID);
		return res;
	}

	/**
	 * Returns the previous value as getID builds it, which may be null; passing null stores null,
	 * so getID later returns null too.
	 */
	@Override
	public ID setID(ID value) {
		ID ret = this.getID();
		if (value!=null) {
			this.m_ID = value.toString();
		}
		else {
			this.m_ID = null;
		}
		return ret;
	}
	/**
	 * Both a null string and the EMPTY ID's string count as no ID; the writers and constructors
	 * test this rather than getID.
	 */
	protected boolean hasID() {
		if (this.m_ID!=null && !this.m_ID.equals(ID.EMPTY.toString()))
			return true;
		return false;
	}
	
	// Version
	private String m_Version = "";
	/**
	 * The field starts as "" but holds null after setVersion(null), so getVersion can return null.
	 */
	@Override
	public String getVersion() {
		return this.m_Version;
	}

	/**
	 * Non-null values go through PooledString.pool so equal version strings can share one
	 * instance; the value held before is returned.
	 */
	@Override
	public String setVersion(String value) {
		String ret = this.getVersion();
		if (value!=null) {
			this.m_Version = PooledString.pool(value);
		}
		else {
			this.m_Version = null;
		}
		return ret;
	}
	/**
	 * Null and "" both count as unset; only a set version is written as an attribute.
	 */
	protected boolean hasVersion() {
		if (this.m_Version!=null && !this.m_Version.equals(""))
			return true;
		return false;
	}
	
	// Type
	private String m_Type = "";
	@Override
	public String getType() {
		return this.m_Type;
	}

	/**
	 * Follows the same pooling, null and return-previous rules as setVersion.
	 */
	@Override
	public String setType(String value) {
		String ret = this.getType();
		if (value!=null) {
			this.m_Type = PooledString.pool(value);
		}
		else {
			this.m_Type = null;
		}
		return ret;
	}
	/**
	 * Null and "" both count as unset, so an empty type is never written out.
	 */
	protected boolean hasType() {
		if (this.m_Type!=null && !this.m_Type.equals(""))
			return true;
		return false;
	}
	
	// Properties
	private MappedList<String, IPVProperty> m_IDPropertyMap = null;
	/**
	 * The property map stays null until the first write; read methods test it here so lookups on
	 * an empty model never allocate it.
	 */
	private boolean internalHasIDPropertyMap() {
		if (this.m_IDPropertyMap!=null)
			return true;
		return false;
	}

	/**
	 * Creates the map on demand; the add, move and refresh paths all go through here, so the map
	 * exists once any of them has run.
	 */
	private MappedList<String, IPVProperty> internalGetIDPropertyMap() {
		if (!this.internalHasIDPropertyMap()) {
			this.m_IDPropertyMap = new MappedList<String, IPVProperty>();
		}
		return this.m_IDPropertyMap;
	}
	
	/**
	 * No-op hooks called on add, remove and refresh; properties keep no index besides the ID map,
	 * unlike elements, whose hooks maintain the name map.
	 */
	private void internalAddProperty(IPVProperty item) {
	}
	private void internalRemProperty(IPVProperty item) {
	}

	/**
	 * Brings the map in line after an item's ID may have changed, with old holding the previous
	 * state. A null item just removes old; otherwise the item is rekeyed, the hooks run, and the
	 * item refreshes itself.
	 */
	@Override
	public void refreshProperty(IPVProperty item, IPVProperty old) {
		super.refreshProperty(item, old);
		if (item==null) {
			if (old!=null) {
				this.remProperty(old);
			}
		}
		else {
			// The item's ID must be non-null here, since its string form becomes the key.
			String id = item.getID().toString();
			if (!this.internalGetIDPropertyMap().containsKey(id)) {
				// If the new ID differs from old's, the item is put with old's key as the
				// predecessor argument so it is placed by its former entry, and then the old entry
				// is removed, which also clears old's parent. Example: old ID "a", item ID "b"
				// gives put("a","b",item) and then remProperty(old) drops "a". If "b" is already a
				// key, the map is left as it is.
				if (old!=null && old.getID()!=null && !old.getID().toString().equals(id)) {
					this.internalGetIDPropertyMap().put(old.getID().toString(), id, item);
					this.remProperty(old);
				}
				else {
					this.internalGetIDPropertyMap().put(id, item);
				}
			}
	
			// The hooks and the item's own refresh run whether or not the map changed.
			this.internalRemProperty(old);
			this.internalAddProperty(item);
			if (item instanceof BaseIdentifiable) {
				((BaseIdentifiable)item).refresh();
			}
		}
	}

	/**
	 * An entry with the same ID is removed before the put, so a duplicate ID replaces the earlier
	 * item instead of producing two entries under one key.
	 */
	@Override
	public Property addProperty(IPVProperty item) {
		String key = item.getID().toString();
		if (this.internalGetIDPropertyMap().containsKey(key)) {
			this.internalGetIDPropertyMap().removeKey(key);
		}
		this.internalGetIDPropertyMap().put(key, item);
		((Property)item).setParentContainer(this);
		this.internalAddProperty(item);
		return (Property)item;
	}
	/**
	 * Like addProperty(item), but places the item relative to prev's key; a null prev passes a
	 * null predecessor key, the same value moveupProperty uses.
	 */
	@Override
	public Property addProperty(
			IPVProperty item
			,IPVProperty prev
	) {
		String prevKey = (prev!=null) ? prev.getID().toString() : null;
		String key = item.getID().toString();
		if (this.internalGetIDPropertyMap().containsKey(key)) {
			this.internalGetIDPropertyMap().removeKey(key);
		}
		this.internalGetIDPropertyMap().put(prevKey, key, item);
		((Property)item).setParentContainer(this);
		this.internalAddProperty(item);
		return (Property)item;
	}
	/**
	 * Repositions an item without checking that it is present and without touching its parent: the
	 * key is removed and put back relative to prev.
	 */
	@Override
	public void moveProperty(
			IPVProperty item
			,IPVProperty prev) {
		String prevKey = (prev!=null) ? prev.getID().toString() : null;
		String key = item.getID().toString();
		this.internalGetIDPropertyMap().removeKey(key);
		this.internalGetIDPropertyMap().put(prevKey, key, item);
	}
	/**
	 * Delegates with a null predecessor; where a null key places the item is decided by
	 * MappedList.put.
	 */
	@Override
	public void moveupProperty(IPVProperty item) {
		this.moveProperty(item, null);
	}
	/**
	 * Looks up by the argument's ID, so the result is whatever is stored under that ID, which may
	 * be another instance or null; the argument's parent is cleared in every case, even when
	 * nothing was stored.
	 */
	@Override
	public Property remProperty(IPVProperty item) {
		Property tmp = null;
		String id = item.getID().toString();
		if (this.internalHasIDPropertyMap()) {
			tmp = (Property)this.internalGetIDPropertyMap().get(id);
			this.internalGetIDPropertyMap().removeKey(id);
		}
		this.internalRemProperty(item);
		((Property)item).setParentContainer(null);
		return tmp;
	}

	/**
	 * Goes through getPropertyList, so a map that was never created counts as empty.
	 */
	@Override
	public boolean hasPropertyList() {
		if (this.getPropertyList().isEmpty())
			return false;
		return true;
	}

	/**
	 * Returns the live MappedList itself once it exists, so changes made through the returned list
	 * skip the add and remove bookkeeping. Before the first add it returns the shared immutable
	 * Collections.EMPTY_LIST, whose mutators throw UnsupportedOperationException.
	 */
	@Override
	public List<IPVProperty> getPropertyList() {
		@SuppressWarnings("unchecked")
		List<IPVProperty> res 
			= (List<IPVProperty>)Collections.EMPTY_LIST;
		if (this.internalHasIDPropertyMap()) {
			res = this.internalGetIDPropertyMap();
		}
		return res;
	}
	/**
	 * The conditional binds as (map exists && value non-null) ? containsKey : false, so a null ID
	 * gives false before any toString call.
	 */
	@Override
	public boolean hasPropertyWithID(ID value) {
		return this.internalHasIDPropertyMap() && value!=null ?
			this.internalGetIDPropertyMap().containsKey(value.toString()) : false;
	}

	@Override
	public  IPVProperty  getPropertyWithID(ID id) {
		IPVProperty ret = null;
		if (this.internalHasIDPropertyMap() && id!=null) {
			ret = this.internalGetIDPropertyMap().get(id.toString());
		}
		return ret;
	}

	/**
	 * The first item in list order, or null when the list is empty.
	 */
	@Override
	public IPVProperty getFirstProperty() {
		IPVProperty item = null;
		if (this.hasPropertyList())
			item = this.getPropertyList().get(0);
		return item;
	}

	/**
	 * Properties have no name index, so this scans the list in order and stops at the first item
	 * whose getName equals name; a null name gives false.
	 */
	@Override
	public boolean hasPropertyWithName(String name) {
		boolean ret = false;
		if (this.internalHasIDPropertyMap() && name!=null) {
			for (Iterator<IPVProperty> iter = this.internalGetIDPropertyMap().iterator(); iter.hasNext();) {
				IPVProperty item = iter.next();
				if (name.equals(item.getName())) {
					ret = true;
					break;
				}
			}
		}
		return ret;
	}
	/**
	 * Same linear scan; the ret==null loop condition ends it at the first match, so with duplicate
	 * names the earliest in list order wins.
	 */
	@Override
	public  IPVProperty  getPropertyWithName(String name) {
		IPVProperty ret = null;
		if (this.internalHasIDPropertyMap() && name!=null) {
			for (Iterator<IPVProperty> iter = this.internalGetIDPropertyMap().iterator(); ret==null && iter.hasNext();) {
				IPVProperty item = iter.next();
				if (name.equals(item.getName())) {
					ret = item;
				}
			}
		}
		return ret;
	}

	// Descriptions
	private MappedList<String, IPVDesc> m_IDDescMap = null;
	/**
	 * Descriptions use the same lazily created, ID-keyed MappedList scheme as properties, with
	 * no-op hooks and no name lookup.
	 */
	private boolean internalHasIDDescMap() {
		if (this.m_IDDescMap!=null)
			return true;
		return false;
	}

	private MappedList<String, IPVDesc> internalGetIDDescMap() {
		if (!this.internalHasIDDescMap()) {
			this.m_IDDescMap = new MappedList<String, IPVDesc>();
		}
		return this.m_IDDescMap;
	}
	
	private void internalAddDesc(IPVDesc item) {
	}

	private void internalRemDesc(IPVDesc item) {
	}

	/**
	 * Follows the same rekeying steps as refreshProperty: a changed ID is put relative to the old
	 * key and the old entry removed, and a null item just removes old.
	 */
	@Override
	public void refreshDesc(IPVDesc item, IPVDesc old) {
		super.refreshDesc(item, old);
		if (item==null) {
			if (old!=null) {
				this.remDesc(old);
			}
		}
		else {
			String id = item.getID().toString();
			if (!this.internalGetIDDescMap().containsKey(id)) {
				if (old!=null && old.getID()!=null && !old.getID().toString().equals(id)) {
					this.internalGetIDDescMap().put(old.getID().toString(), id, item);
					this.remDesc(old);
				}
				else {
					this.internalGetIDDescMap().put(id, item);
				}
			}
	
			this.internalRemDesc(old);
			this.internalAddDesc(item);
			if (item instanceof BaseIdentifiable) {
				((BaseIdentifiable)item).refresh();
			}
		}
	}

	/**
	 * Replaces any entry with the same ID and parents the item to this model; the cast requires a
	 * Desc.
	 */
	@Override
	public Desc addDesc(IPVDesc item) {
		String key = item.getID().toString();
		if (this.internalGetIDDescMap().containsKey(key)) {
			this.internalGetIDDescMap().removeKey(key);
		}
		this.internalGetIDDescMap().put(key, item);
		((Desc)item).setParentContainer(this);
		this.internalAddDesc(item);
		return (Desc)item;
	}
	@Override
	public Desc addDesc(
			IPVDesc item
			,IPVDesc prev
	) {
		String prevKey = (prev!=null) ? prev.getID().toString() : null;
		String key = item.getID().toString();
		if (this.internalGetIDDescMap().containsKey(key)) {
			this.internalGetIDDescMap().removeKey(key);
		}
		this.internalGetIDDescMap().put(prevKey, key, item);
		((Desc)item).setParentContainer(this);
		this.internalAddDesc(item);
		return (Desc)item;
	}
	@Override
	public void moveDesc(
			IPVDesc item
			,IPVDesc prev) {
		String prevKey = (prev!=null) ? prev.getID().toString() : null;
		String key = item.getID().toString();
		this.internalGetIDDescMap().removeKey(key);
		this.internalGetIDDescMap().put(prevKey, key, item);
	}
	@Override
	public void moveupDesc(IPVDesc item) {
		this.moveDesc(item, null);
	}
	/**
	 * Returns whatever is stored under the item's ID, possibly null, and clears the item's parent
	 * either way.
	 */
	@Override
	public Desc remDesc(IPVDesc item) {
		Desc tmp = null;
		String id = item.getID().toString();
		if (this.internalHasIDDescMap()) {
			tmp = (Desc)this.internalGetIDDescMap().get(id);
			this.internalGetIDDescMap().removeKey(id);
		}
		this.internalRemDesc(item);
		((Desc)item).setParentContainer(null);
		return tmp;
	}

	@Override
	public boolean hasDescList() {
		if (this.getDescList().isEmpty())
			return false;
		return true;
	}

	/**
	 * Returns the live map once it exists and the immutable empty list before that.
	 */
	@Override
	public List<IPVDesc> getDescList() {
		@SuppressWarnings("unchecked")
		List<IPVDesc> res 
			= (List<IPVDesc>)Collections.EMPTY_LIST;
		if (this.internalHasIDDescMap()) {
			res = this.internalGetIDDescMap();
		}
		return res;
	}
	@Override
	public boolean hasDescWithID(ID value) {
		return this.internalHasIDDescMap() && value!=null ?
			this.internalGetIDDescMap().containsKey(value.toString()) : false;
	}

	@Override
	public  IPVDesc  getDescWithID(ID id) {
		IPVDesc ret = null;
		if (this.internalHasIDDescMap() && id!=null) {
			ret = this.internalGetIDDescMap().get(id.toString());
		}
		return ret;
	}

	@Override
	public IPVDesc getFirstDesc() {
		IPVDesc item = null;
		if (this.hasDescList())
			item = this.getDescList().get(0);
		return item;
	}

	// RestSets
	private MappedList<String, IPVRestSet> m_IDRestSetMap = null;
	/**
	 * Restriction sets use the same lazily created, ID-keyed scheme as properties and
	 * descriptions.
	 */
	private boolean internalHasIDRestSetMap() {
		if (this.m_IDRestSetMap!=null)
			return true;
		return false;
	}

	private MappedList<String, IPVRestSet> internalGetIDRestSetMap() {
		if (!this.internalHasIDRestSetMap()) {
			this.m_IDRestSetMap = new MappedList<String, IPVRestSet>();
		}
		return this.m_IDRestSetMap;
	}
	
	private void internalAddRestSet(IPVRestSet item) {
	}
	private void internalRemRestSet(IPVRestSet item) {
	}

	/**
	 * Follows the same rekeying steps as refreshProperty, including removal of old when item is
	 * null.
	 */
	@Override
	public void refreshRestSet(IPVRestSet item, IPVRestSet old) {
		super.refreshRestSet(item, old);
		if (item==null) {
			if (old!=null) {
				this.remRestSet(old);
			}
		}
		else {
			String id = item.getID().toString();
			if (!this.internalGetIDRestSetMap().containsKey(id)) {
				if (old!=null && old.getID()!=null && !old.getID().toString().equals(id)) {
					this.internalGetIDRestSetMap().put(old.getID().toString(), id, item);
					this.remRestSet(old);
				}
				else {
					this.internalGetIDRestSetMap().put(id, item);
				}
			}
	
			this.internalRemRestSet(old);
			this.internalAddRestSet(item);
			if (item instanceof BaseIdentifiable) {
				((BaseIdentifiable)item).refresh();
			}
		}
	}

	/**
	 * Replaces any entry with the same ID and parents the item to this model; the cast requires a
	 * RestSet.
	 */
	@Override
	public RestSet addRestSet(IPVRestSet item) {
		String key = item.getID().toString();
		if (this.internalGetIDRestSetMap().containsKey(key)) {
			this.internalGetIDRestSetMap().removeKey(key);
		}
		this.internalGetIDRestSetMap().put(key, item);
		((RestSet)item).setParentContainer(this);
		this.internalAddRestSet(item);
		return (RestSet)item;
	}
	@Override
	public RestSet addRestSet(
			IPVRestSet item
			,IPVRestSet prev
	) {
		String prevKey = (prev!=null) ? prev.getID().toString() : null;
		String key = item.getID().toString();
		if (this.internalGetIDRestSetMap().containsKey(key)) {
			this.internalGetIDRestSetMap().removeKey(key);
		}
		this.internalGetIDRestSetMap().put(prevKey, key, item);
		((RestSet)item).setParentContainer(this);
		this.internalAddRestSet(item);
		return (RestSet)item;
	}
	@Override
	public void moveRestSet(
			IPVRestSet item
			,IPVRestSet prev) {
		String prevKey = (prev!=null) ? prev.getID().toString() : null;
		String key = item.getID().toString();
		this.internalGetIDRestSetMap().removeKey(key);
		this.internalGetIDRestSetMap().put(prevKey, key, item);
	}
	@Override
	public void moveupRestSet(IPVRestSet item) {
		this.moveRestSet(item, null);
	}
	/**
	 * Returns whatever is stored under the item's ID, possibly null, and clears the item's parent
	 * either way.
	 */
	@Override
	public RestSet remRestSet(IPVRestSet item) {
		RestSet tmp = null;
		String id = item.getID().toString();
		if (this.internalHasIDRestSetMap()) {
			tmp = (RestSet)this.internalGetIDRestSetMap().get(id);
			this.internalGetIDRestSetMap().removeKey(id);
		}
		this.internalRemRestSet(item);
		((RestSet)item).setParentContainer(null);
		return tmp;
	}

	@Override
	public boolean hasRestSetList() {
		if (this.getRestSetList().isEmpty())
			return false;
		return true;
	}

	/**
	 * Returns the live map once it exists and the immutable empty list before that.
	 */
	@Override
	public List<IPVRestSet> getRestSetList() {
		@SuppressWarnings("unchecked")
		List<IPVRestSet> res 
			= (List<IPVRestSet>)Collections.EMPTY_LIST;
		if (this.internalHasIDRestSetMap()) {
			res = this.internalGetIDRestSetMap();
		}
		return res;
	}
	@Override
	public boolean hasRestSetWithID(ID value) {
		return this.internalHasIDRestSetMap() && value!=null ?
			this.internalGetIDRestSetMap().containsKey(value.toString()) : false;
	}

	@Override
	public  IPVRestSet  getRestSetWithID(ID id) {
		IPVRestSet ret = null;
		if (this.internalHasIDRestSetMap() && id!=null) {
			ret = this.internalGetIDRestSetMap().get(id.toString());
		}
		return ret;
	}

	@Override
	public IPVRestSet getFirstRestSet() {
		IPVRestSet item = null;
		if (this.hasRestSetList())
			item = this.getRestSetList().get(0);
		return item;
	}

	// Root ID of the elements
	private String m_RootIDOfElements = null;
	/**
	 * Unlike getID, an unset root ID (a null field) comes back as ID.EMPTY rather than null, so
	 * the result can always have toString called on it.
	 */
	@Override
	public ID getElementsRootID() {
		return this.m_RootIDOfElements!=null ? new ID(this.m_RootIDOfElements) : ID.EMPTY;
	}

	/**
	 * Returns the prior value, which is ID.EMPTY when none was set; passing null clears the field.
	 */
	@Override
	public ID setElementsRootID(ID value) {
		ID ret = this.getElementsRootID();
		if (value!=null) {
			this.m_RootIDOfElements = value.toString();
		}
		else {
			this.m_RootIDOfElements = null;
		}
		return ret;
	}
	/**
	 * Null and the EMPTY ID's string both count as unset; only a set value produces the rootid
	 * attribute on the elements node.
	 */
	@Override
	public boolean hasElementsRootID() {
		if (this.m_RootIDOfElements!=null && !this.m_RootIDOfElements.equals(ID.EMPTY.toString()))
			return true;
		return false;
	}
	
	/**
	 * Clears the field to null and returns the value held before, ID.EMPTY if none.
	 */
	@Override
	public ID unsetElementsRootID() {
		ID ret = this.getElementsRootID();
		this.m_RootIDOfElements = null;
		return ret;}
	
	// Elements
	private MappedList<String, IPVElement> m_IDElementMap = null;
	/**
	 * Elements are stored in the same ID-keyed MappedList scheme, and additionally indexed by name
	 * through m_NameIDMap.
	 */
	private boolean internalHasIDElementMap() {
		if (this.m_IDElementMap!=null)
			return true;
		return false;
	}

	private MappedList<String, IPVElement> internalGetIDElementMap() {
		if (!this.internalHasIDElementMap()) {
			this.m_IDElementMap = new MappedList<String, IPVElement>();
		}
		return this.m_IDElementMap;
	}
	
	/**
	 * Maps an element's name to its ID string, so a name lookup goes from name to ID to element.
	 * Created lazily as a SingletonMap and filled only through internalAddElement.
	 */
	private Map<String, String> m_NameIDMap = null;
	private boolean internalHasNameIDMap() {
		if (this.m_NameIDMap!=null)
			return true;
		return false;
	}

	private Map<String, String> internalGetNameIDMap() {
		if (!this.internalHasNameIDMap()) {
			this.m_NameIDMap = new SingletonMap<String, String>();
		}
		return this.m_NameIDMap;
	}
	/**
	 * Only named elements are indexed; a later element with the same name overwrites the entry, so
	 * that name then resolves to the newest one.
	 */
	private void internalAddElement(IPVElement item) {
		if (item.hasName()) {
			this.internalGetNameIDMap().put(item.getName(), item.getID().toString());
		}
	}
	/**
	 * Removal is by name alone, whichever ID that name currently maps to; nothing happens if the
	 * map was never created.
	 */
	private void internalRemElement(IPVElement item) {
		if (item.hasName()) {
			String key = item.getName();
			if (this.internalHasNameIDMap()) {
				this.internalGetNameIDMap().remove(key);
			}
		}
	}

	/**
	 * Rekeys the ID map as refreshProperty does, then reindexes the name: old's name entry is
	 * dropped and the item's name is added. Example: old named "x" and item now named "y" leave
	 * "y" mapped to the item's ID and no entry for "x".
	 */
	@Override
	public void refreshElement(IPVElement item, IPVElement old) {
		super.refreshElement(item, old);
		if (item==null) {
			if (old!=null) {
				this.remElement(old);
			}
		}
		else {
			String id = item.getID().toString();
			if (!this.internalGetIDElementMap().containsKey(id)) {
				if (old!=null && old.getID()!=null && !old.getID().toString().equals(id)) {
					this.internalGetIDElementMap().put(old.getID().toString(), id, item);
					this.remElement(old);
				}
				else {
					this.internalGetIDElementMap().put(id, item);
				}
			}
	
			// Unlike the other refresh methods, this checks old for null first, because
			// internalRemElement calls old.hasName.
			if (old!=null) {
				this.internalRemElement(old);
			}
			this.internalAddElement(item);
			if (item instanceof BaseIdentifiable) {
				((BaseIdentifiable)item).refresh();
			}
		}
	}

	/**
	 * Besides replacing any same-ID entry and parenting the item, this records the item's name in
	 * the name index.
	 */
	@Override
	public Element addElement(IPVElement item) {
		String key = item.getID().toString();
		if (this.internalGetIDElementMap().containsKey(key)) {
			this.internalGetIDElementMap().removeKey(key);
		}
		this.internalGetIDElementMap().put(key, item);
		((Element)item).setParentContainer(this);
		this.internalAddElement(item);
		return (Element)item;
	}
	@Override
	public Element addElement(
			IPVElement item
			,IPVElement prev
	) {
		String prevKey = (prev!=null) ? prev.getID().toString() : null;
		String key = item.getID().toString();
		if (this.internalGetIDElementMap().containsKey(key)) {
			this.internalGetIDElementMap().removeKey(key);
		}
		this.internalGetIDElementMap().put(prevKey, key, item);
		((Element)item).setParentContainer(this);
		this.internalAddElement(item);
		return (Element)item;
	}
	@Override
	public void moveElement(
			IPVElement item
			,IPVElement prev) {
		String prevKey = (prev!=null) ? prev.getID().toString() : null;
		String key = item.getID().toString();
		this.internalGetIDElementMap().removeKey(key);
		this.internalGetIDElementMap().put(prevKey, key, item);
	}
	@Override
	public void moveupElement(IPVElement item) {
		this.moveElement(item, null);
	}
	/**
	 * Returns the entry stored under the item's ID, drops the item's name entry, and clears its
	 * parent even when no entry was found.
	 */
	@Override
	public Element remElement(IPVElement item) {
		Element tmp = null;
		String id = item.getID().toString();
		if (this.internalHasIDElementMap()) {
			tmp = (Element)this.internalGetIDElementMap().get(id);
			this.internalGetIDElementMap().removeKey(id);
		}
		this.internalRemElement(item);
		((Element)item).setParentContainer(null);
		return tmp;
	}

	@Override
	public boolean hasElementList() {
		if (this.getElementList().isEmpty())
			return false;
		return true;
	}

	@Override
	public List<IPVElement> getElementList() {
		@SuppressWarnings("unchecked")
		List<IPVElement> res 
			= (List<IPVElement>)Collections.EMPTY_LIST;
		if (this.internalHasIDElementMap()) {
			res = this.internalGetIDElementMap();
		}
		return res;
	}
	@Override
	public boolean hasElementWithID(ID value) {
		return this.internalHasIDElementMap() && value!=null ?
			this.internalGetIDElementMap().containsKey(value.toString()) : false;
	}

	@Override
	public  IPVElement  getElementWithID(ID id) {
		IPVElement ret = null;
		if (this.internalHasIDElementMap() && id!=null) {
			ret = this.internalGetIDElementMap().get(id.toString());
		}
		return ret;
	}

	@Override
	public IPVElement getFirstElement() {
		IPVElement item = null;
		if (this.hasElementList())
			item = this.getElementList().get(0);
		return item;
	}

	/**
	 * True only when the name maps to an ID that is still a key in the element map, so a name
	 * entry pointing at a removed ID gives false.
	 */
	@Override
	public boolean hasElementWithName(String name) {
		boolean ret = false;
		if (this.internalHasIDElementMap() && this.internalHasNameIDMap() && name!=null && this.internalGetNameIDMap().containsKey(name)) {
			String key = this.internalGetNameIDMap().get(name);
			if (this.internalGetIDElementMap().containsKey(key)) {
				ret = true;
			}
		}
		return ret;
	}
	/**
	 * Two-step lookup through the name map and then the element map; returns null when either map
	 * was never created or name is null.
	 */
	@Override
	public  IPVElement  getElementWithName(String name) {
		IPVElement ret = null;
		if (this.internalHasNameIDMap() && this.internalHasIDElementMap() && name!=null) {
			String key = this.internalGetNameIDMap().get(name);
			ret = this.internalGetIDElementMap().get(key);
		}
		return ret;
	}

	// Factory
	@Override
	public ModelFactory getFactory() {
		// Every child built by the constructors, fromObject and fromXML comes from this one shared
		// factory instance.
		return ModelFactory.getInstance();
	}

	/**
	 * Returns the model to the state of a fresh instance without a generated ID: the id becomes
	 * the EMPTY string, so hasID is false; version and type become ""; the root ID becomes null;
	 * and all collections are emptied.
	 */
	@Override
	protected void clear() {
		super.clear();
		// reset runs before the maps are emptied so the children can still be reached and reset;
		// it also drops the cache.
		this.reset();
		this.m_ID = ID.EMPTY.toString();
		this.m_Version = "";
		this.m_Type = "";
		// The maps are emptied but kept, so the internalHas checks stay true and the list getters
		// return the empty MappedList rather than Collections.EMPTY_LIST.
		if (this.internalHasIDPropertyMap()) {
			this.internalGetIDPropertyMap().clear();
		}
		if (this.internalHasIDDescMap()) {
			this.internalGetIDDescMap().clear();
		}
		if (this.internalHasIDRestSetMap()) {
			this.internalGetIDRestSetMap().clear();
		}
		this.m_RootIDOfElements = null;
		if (this.internalHasIDElementMap()) {
			this.internalGetIDElementMap().clear();
			// The name map is only emptied inside this branch because names are indexed only after
			// the element map has been created.
			if (this.internalHasNameIDMap()) {
				this.internalGetNameIDMap().clear();
			}
		}
	}
	
	/**
	 * Resets every child in all four collections that is a BaseIdentifiable, skipping other types,
	 * and then discards the cache.
	 */
	@Override
	public void reset() {
		super.reset();
		if (this.internalHasIDPropertyMap())  {
			Iterator<IPVProperty> iter = this.internalGetIDPropertyMap().iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if (item!=null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable)item).reset();
				}
			}
		}
		if (this.internalHasIDDescMap())  {
			Iterator<IPVDesc> iter = this.internalGetIDDescMap().iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if (item!=null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable)item).reset();
				}
			}
		}
		if (this.internalHasIDRestSetMap())  {
			Iterator<IPVRestSet> iter = this.internalGetIDRestSetMap().iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if (item!=null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable)item).reset();
				}
			}
		}
		if (this.internalHasIDElementMap())  {
			Iterator<IPVElement> iter = this.internalGetIDElementMap().iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if (item!=null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable)item).reset();
				}
			}
		}
		this.clearCache();
	}

	/**
	 * Refreshes this model and then every BaseIdentifiable child in all four collections; the
	 * cache is left as it is.
	 */
	@Override
	public void refresh() {
		super.refresh();
		if (this.internalHasIDPropertyMap())  {
			Iterator<IPVProperty> iter = this.internalGetIDPropertyMap().iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if (item!=null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable)item).refresh();
				}
			}
		}
		if (this.internalHasIDDescMap())  {
			Iterator<IPVDesc> iter = this.internalGetIDDescMap().iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if (item!=null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable)item).refresh();
				}
			}
		}
		if (this.internalHasIDRestSetMap())  {
			Iterator<IPVRestSet> iter = this.internalGetIDRestSetMap().iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if (item!=null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable)item).refresh();
				}
			}
		}
		if (this.internalHasIDElementMap())  {
			Iterator<IPVElement> iter = this.internalGetIDElementMap().iterator();
			while (iter.hasNext()) {
				IPVIdentifiable item = iter.next();
				if (item!=null && item instanceof BaseIdentifiable) {
					((BaseIdentifiable)item).refresh();
				}
			}
		}
	}

	/**
	 * Clears all content, drops the parent and frees the string pool; a later getStringPool call
	 * creates a new pool.
	 */
	@Override
	public void dispose() {
		super.dispose();
		this.clear();
		this.m_Parent = null;
		if (this.m_StringPool!=null) {
			this.m_StringPool.free();
		}
			this.m_StringPool = null;
	}
	
	/**
	 * Created on first request by getStringPool; a model built from a ConsulModel by the copy
	 * constructor holds that model's pool.
	 */
	private StringPool m_StringPool = null;
	public StringPool getStringPool() {
		if (this.m_StringPool==null) {
			this.m_StringPool = new StringPool();
		}
		return this.m_StringPool;
	}

	/**
	 * A lazily created HashMap that reset discards; only its creation and removal are
	 * synchronized, not access to the map that getCache returns.
	 */
	private Map<Object, Object> m_Cache = null;
	/**
	 * The map is emptied before the field is nulled, so a caller still holding the old reference
	 * sees it empty; the next getCache call returns a new map.
	 */
	private synchronized void clearCache() {
		if (this.m_Cache!=null) {
			this.m_Cache.clear();
			this.m_Cache = null;
		}
	}
	public synchronized Map<Object, Object> getCache() {
		if (this.m_Cache==null) {
			this.m_Cache = new HashMap<Object, Object>();
		}
		return this.m_Cache;
	}

	/**
	 * A model is its own model container.
	 */
	@Override
	public IPVModel getModelContainer() {
		IPVModel model = this;
		return model;
	}
	private IPVIdentifiable m_Parent = null;
	@Override
	public IPVIdentifiable getParentContainer() {
		return this.m_Parent;
	}
	/**
	 * Storing a parent triggers refresh, which walks every child of the model.
	 */
	@Override
	protected void setParentContainer(IPVIdentifiable parent) {
		this.m_Parent = parent;
		this.refresh();
	}	
	
	/**
	 * Falls back to this model's own ID when the superclass reports no container; getID itself
	 * returns null when m_ID is null.
	 */
	@Override
	public ID getObjectContainerID() {
		ID ret = super.getObjectContainerID();
		if (ret==null) {
			ret = this.getID();
		}
		return ret;
	}
	/**
	 * Replaces this model's content from another object, in the same way as the copy constructor,
	 * but starting from clear.
	 */
	@Override
	public void fromObject(IPVIdentifiable object) {
		this.clear();		
		// The ID is taken from any identifiable; a null ID leaves m_ID null, and unlike fromXML no
		// new ID is generated.
		if (object.getID()==null)
			this.m_ID = null;
		else
			this.m_ID = object.getID().toString();
		// Only an IPVModel source supplies version, type and children; for other objects the model
		// keeps the defaults set by clear plus the copied ID. The string pool is not shared here.
		if (object instanceof IPVModel) {
			IPVModel copy =((IPVModel)(object));
			this.m_Version = copy.getVersion();
			this.m_Type = copy.getType();
			{
				Iterator<IPVProperty> iter = copy.getPropertyList().iterator();
				while (iter.hasNext()) {
					IPVProperty value = iter.next();
					Property item = this.getFactory().newProperty(value);
					this.addProperty(item);
				}
			}
			{
				Iterator<IPVDesc> iter = copy.getDescList().iterator();
				while (iter.hasNext()) {
					IPVDesc value = iter.next();
					Desc item = this.getFactory().newDesc(value);
					this.addDesc(item);
				}
			}
			{
				Iterator<IPVRestSet> iter = copy.getRestSetList().iterator();
				while (iter.hasNext()) {
					IPVRestSet value = iter.next();
					RestSet item = this.getFactory().newRestSet(value);
					this.addRestSet(item);
				}
			}
			if (copy.getElementsRootID()==null)
				this.m_RootIDOfElements = null;
			else
				this.m_RootIDOfElements = copy.getElementsRootID().toString();
			{
				Iterator<IPVElement> iter = copy.getElementList().iterator();
				while (iter.hasNext()) {
					IPVElement value = iter.next();
					Element item = null;
					
					if ("ps:reference".equals(value.getKlass())) {
						item 
							= this.getFactory().newElementReference(value);
					}
					
					if (item==null)
						item 
							= this.getFactory().newElement(value);
					this.addElement(item);
				}
			}
		}
	}

	// serialization
	@Override
	public void toXML(org.w3c.dom.Node parent) {
		// Builds the DOM form: consulmodel with id, version and type attributes when set, a head
		// child that is always written, and restrictions and elements nodes only when their lists
		// are non-empty. Attribute names here are unprefixed (id, version, type, rootid), while
		// the string and stream writers use cm:id and the like.
		org.w3c.dom.Node child = null;
		// For a Document parent the root element is created in the model namespace and appended
		// directly; any other node gets a child through NodeEx.createChildNode with the cm prefix.
		if (parent instanceof org.w3c.dom.Document) {
			child = ((org.w3c.dom.Document)parent).createElementNS(ModelConstants.MODEL_NAMESPACE, "cm:consulmodel");
			parent.appendChild(child);
		}
		else {
			child = NodeEx.createChildNode(parent, "consulmodel", ModelConstants.MODEL_NAMESPACE, "cm");
		}
		if (this.hasID())
			NodeEx.setAttribute(child, "id", this.getID().toString());
		if (this.hasVersion())
			NodeEx.setAttribute(child, "version", this.getVersion().toString());
		if (this.hasType())
			NodeEx.setAttribute(child, "type", this.getType().toString());
		
		// head is always created under the model node, even when neither properties nor desc will
		// be added to it.
		org.w3c.dom.Node subchild = null;
		if (child instanceof org.w3c.dom.Document) {
			subchild = ((org.w3c.dom.Document)child).createElementNS(ModelConstants.MODEL_NAMESPACE, "cm:head");
			child.appendChild(subchild);
		} 
		else {
			subchild = NodeEx.createChildNode(child, "head", ModelConstants.MODEL_NAMESPACE, "cm");
		}
		{	// head.properties
			// The flag reduces to whether the property list is non-empty, so an empty list writes
			// no properties element at all.
			boolean createPropertiesContainer = false;
			createPropertiesContainer 
			         = createPropertiesContainer
					   || !this.getPropertyList().isEmpty();
			if (createPropertiesContainer) {
				org.w3c.dom.Node subsubchild = null;
				if (subchild instanceof org.w3c.dom.Document) {
					subsubchild = ((org.w3c.dom.Document)subchild).createElementNS(ModelConstants.MODEL_NAMESPACE, "cm:properties");
					subchild.appendChild(subsubchild);
				} 
				else {
					subsubchild = NodeEx.createChildNode(subchild, "properties", ModelConstants.MODEL_NAMESPACE, "cm");
				}
				// Each child appends its own node under the container, in list order.
				if (this.internalHasIDPropertyMap())  {
					Iterator<IPVProperty> iter = this.internalGetIDPropertyMap().iterator();
					while (iter.hasNext()) {
						IPVProperty item = iter.next();
						item.toXML(subsubchild);
					}
				}
			}
		}
		{	// cm:desc
			boolean createDescsContainer = false;
			createDescsContainer 
			         = createDescsContainer
					   || !this.getDescList().isEmpty();
			if (createDescsContainer) {
				org.w3c.dom.Node subsubchild = null;
				if (subchild instanceof org.w3c.dom.Document) {
					subsubchild = ((org.w3c.dom.Document)subchild).createElementNS(ModelConstants.MODEL_NAMESPACE, "cm:desc");
					subchild.appendChild(subsubchild);
				} 
				else {
					subsubchild = NodeEx.createChildNode(subchild, "desc", ModelConstants.MODEL_NAMESPACE, "cm");
				}
				if (this.internalHasIDDescMap())  {
					Iterator<IPVDesc> iter = this.internalGetIDDescMap().iterator();
					while (iter.hasNext()) {
						IPVDesc item = iter.next();
						item.toXML(subsubchild);
					}
				}
			}
		}
		{	// cm:restrictions
			boolean createRestrictionsContainer = false;
			createRestrictionsContainer 
			         = createRestrictionsContainer
			           || !this.getRestSetList().isEmpty();
			if (createRestrictionsContainer) {
				// Restrictions are attached to the model node, as siblings of head.
				org.w3c.dom.Node restrictionsNode = null;
				if (child instanceof org.w3c.dom.Document) {
					restrictionsNode = ((org.w3c.dom.Document)child).createElementNS(ModelConstants.MODEL_NAMESPACE, "cm:restrictions");
					child.appendChild(restrictionsNode);
				} 
				else {
					restrictionsNode = NodeEx.createChildNode(child, "restrictions", ModelConstants.MODEL_NAMESPACE, "cm");
				}
				if (this.internalHasIDRestSetMap())  {
					Iterator<IPVRestSet> iter = this.internalGetIDRestSetMap().iterator();
					while (iter.hasNext()) {
						IPVRestSet item = iter.next();
						item.toXML(restrictionsNode);
					}
				}
			}
		}
		{	// cm:elements
			boolean createElementsContainer = false;
			createElementsContainer 
			         = createElementsContainer
			           || !this.getElementList().isEmpty();
			if (createElementsContainer) {
				org.w3c.dom.Node elementsNode = null;
				if (child instanceof org.w3c.dom.Document) {
					elementsNode = ((org.w3c.dom.Document)child).createElementNS(ModelConstants.MODEL_NAMESPACE, "cm:elements");
					child.appendChild(elementsNode);
				} 
				else {
					elementsNode = NodeEx.createChildNode(child, "elements", ModelConstants.MODEL_NAMESPACE, "cm");
				}
				// rootid is written only when hasElementsRootID is true, so a null or EMPTY root
				// ID leaves the attribute out.
				if (this.hasElementsRootID())
					NodeEx.setAttribute(elementsNode, "rootid", this.getElementsRootID().toString());
				
				if (this.internalHasIDElementMap())  {
					Iterator<IPVElement> iter = this.internalGetIDElementMap().iterator();
					while (iter.hasNext()) {
						IPVElement item = iter.next();
						item.toXML(elementsNode);
					}
				}
			}
		}
	}
	@Override
	public void toXMLString(StringBuffer buffer) {
		// empty is true only when nothing has been written to the buffer yet, and then the root
		// element declares the cm namespace. When appending into a buffer that already holds text,
		// no declaration is written, so the surrounding content has to supply it.
		boolean empty = (buffer.length()==0);
		
		buffer.append("<cm:consulmodel");
		if (empty) {
			buffer.append(" xmlns:cm=\"");
			buffer.append(ModelConstants.MODEL_NAMESPACE);
			buffer.append("\"");
			// Clearing the flag after the root element keeps the nested elements from repeating
			// the declaration.
			empty = false;
		}
		if (this.hasID()) {
			buffer.append(" cm:id=\"");
			// The ID is appended unescaped, while version and type go through XMLString.escape.
			buffer.append(
				this.getID().toString()
			);
			buffer.append("\"");
		}
		if (this.hasVersion()) {
			buffer.append(" cm:version=\"");
			XMLString.escape(this.getVersion().toString(), buffer);
			buffer.append("\"");
		}
		if (this.hasType()) {
			buffer.append(" cm:type=\"");
			XMLString.escape(this.getType().toString(), buffer);
			buffer.append("\"");
		}
		buffer.append(">");
		
		buffer.append("<cm:head");
		if (empty) {
			buffer.append(" xmlns:cm=\"");
			buffer.append(ModelConstants.MODEL_NAMESPACE);
			buffer.append("\"");
			empty = false;
		}
		buffer.append(">");
		{	// head.properties
			boolean createPropertiesContainer = false;
			createPropertiesContainer 
			         = createPropertiesContainer
					   || !this.getPropertyList().isEmpty();
			if (createPropertiesContainer) {
				buffer.append("<cm:properties");
				if (empty) {
					buffer.append(" xmlns:cm=\"");
					buffer.append(ModelConstants.MODEL_NAMESPACE);
					buffer.append("\"");
					empty = false;
				}
				buffer.append(">");
				if (this.internalHasIDPropertyMap())  {
					Iterator<IPVProperty> iter = this.internalGetIDPropertyMap().iterator();
					while (iter.hasNext()) {
						IPVProperty item = iter.next();
						item.toXMLString(buffer);
					}
				}
				// Container closing tags are followed by a newline; the opening tags are not.
				buffer.append("</cm:properties>\n");
			}
		}
		{	// cm:desc
			boolean createDescsContainer = false;
			createDescsContainer 
			         = createDescsContainer
					   || !this.getDescList().isEmpty();
			if (createDescsContainer) {
				buffer.append("<cm:desc");
				if (empty) {
					buffer.append(" xmlns:cm=\"");
					buffer.append(ModelConstants.MODEL_NAMESPACE);
					buffer.append("\"");
					empty = false;
				}
				buffer.append(">");
				if (this.internalHasIDDescMap())  {
					Iterator<IPVDesc> iter = this.internalGetIDDescMap().iterator();
					while (iter.hasNext()) {
						IPVDesc item = iter.next();
						item.toXMLString(buffer);
					}
				}
				buffer.append("</cm:desc>\n");
			}
		}
		buffer.append("</cm:head>\n");
		
		{	// cm:restrictions
			boolean createRestrictionsContainer = false;
			createRestrictionsContainer 
			         = createRestrictionsContainer
			           || !this.getRestSetList().isEmpty();
			if (createRestrictionsContainer) {
				buffer.append("<cm:restrictions");
				if (empty) {
					buffer.append(" xmlns:cm=\"");
					buffer.append(ModelConstants.MODEL_NAMESPACE);
					buffer.append("\"");
					empty = false;
				}
				buffer.append(">");
				if (this.internalHasIDRestSetMap())  {
					Iterator<IPVRestSet> iter = this.internalGetIDRestSetMap().iterator();
					while (iter.hasNext()) {
						IPVRestSet item = iter.next();
						item.toXMLString(buffer);
					}
				}
				buffer.append("</cm:restrictions>\n");
			}
		}
		{	// cm:elements
			boolean createElementsContainer = false;
			createElementsContainer 
			         = createElementsContainer
			           || !this.getElementList().isEmpty();
			if (createElementsContainer) {
				buffer.append("<cm:elements");
				if (empty) {
					buffer.append(" xmlns:cm=\"");
					buffer.append(ModelConstants.MODEL_NAMESPACE);
					buffer.append("\"");
					empty = false;
				}
				if (this.hasElementsRootID()) {
					buffer.append(" cm:rootid=\"");
					buffer.append(
						this.getElementsRootID().toString()
					);
					buffer.append("\"");
					}
				buffer.append(">");
				if (this.internalHasIDElementMap())  {
					Iterator<IPVElement> iter = this.internalGetIDElementMap().iterator();
					while (iter.hasNext()) {
						IPVElement item = iter.next();
						item.toXMLString(buffer);
					}
				}
				buffer.append("</cm:elements>\n");
			}
		}
		buffer.append("</cm:consulmodel>\n");
	}
	/**
	 * Same layout as toXMLString(buffer), except that an empty buffer also starts with an XML
	 * declaration naming the given encoding, and children receive that encoding too.
	 */
	@Override
	public void toXMLString(
		StringBuffer buffer
		,String encoding
	) throws UnsupportedEncodingException {
		boolean empty = (buffer.length()==0);
		if (empty) {
			buffer.append("<?xml version=\"1.0\" encoding=\"");
			buffer.append(encoding);
			buffer.append("\"?>\n");
		}
		buffer.append("<cm:consulmodel");
		if (empty) {
			buffer.append(" xmlns:cm=\"");
			buffer.append(ModelConstants.MODEL_NAMESPACE);
			buffer.append("\"");
			empty = false;
		}
		if (this.hasID()) {
			buffer.append(" cm:id=\"");
			buffer.append(
				this.getID().toString()
			);
			buffer.append("\"");
		}
		if (this.hasVersion()) {
			buffer.append(" cm:version=\"");
			// Version and type are round-tripped through the named charset before escaping; an
			// unknown charset name raises UnsupportedEncodingException.
			XMLString.escape(
				new String(this.getVersion().toString().getBytes(encoding), encoding), buffer);
			buffer.append("\"");
		}
		if (this.hasType()) {
			buffer.append(" cm:type=\"");
			XMLString.escape(
				new String(this.getType().toString().getBytes(encoding), encoding), buffer);
			buffer.append("\"");
		}
		buffer.append(">");
		
		buffer.append("<cm:head");
		if (empty) {
			buffer.append(" xmlns:cm=\"");
			buffer.append(ModelConstants.MODEL_NAMESPACE);
			buffer.append("\"");
			empty = false;
		}
		buffer.append(">");
		{	// head.properties
			boolean createPropertiesContainer = false;
			createPropertiesContainer 
			         = createPropertiesContainer
					   || !this.getPropertyList().isEmpty();
			if (createPropertiesContainer) {
				buffer.append("<cm:properties");
				if (empty) {
					buffer.append(" xmlns:cm=\"");
					buffer.append(ModelConstants.MODEL_NAMESPACE);
					buffer.append("\"");
					empty = false;
				}
				buffer.append(">");
				if (this.internalHasIDPropertyMap())  {
					Iterator<IPVProperty> iter = this.internalGetIDPropertyMap().iterator();
					while (iter.hasNext()) {
						IPVProperty item = iter.next();
						item.toXMLString(buffer, encoding);
					}
				}
				buffer.append("</cm:properties>\n");
			}
		}
		{	// cm:desc
			boolean createDescsContainer = false;
			createDescsContainer 
			         = createDescsContainer
					   || !this.getDescList().isEmpty();
			if (createDescsContainer) {
				buffer.append("<cm:desc");
				if (empty) {
					buffer.append(" xmlns:cm=\"");
					buffer.append(ModelConstants.MODEL_NAMESPACE);
					buffer.append("\"");
					empty = false;
				}
				buffer.append(">");
				if (this.internalHasIDDescMap())  {
					Iterator<IPVDesc> iter = this.internalGetIDDescMap().iterator();
					while (iter.hasNext()) {
						IPVDesc item = iter.next();
						item.toXMLString(buffer, encoding);
					}
				}
				buffer.append("</cm:desc>\n");
			}
		}
		buffer.append("</cm:head>\n");
		
		{	// cm:restrictions
			boolean createRestrictionsContainer = false;
			createRestrictionsContainer 
			         = createRestrictionsContainer
			           || !this.getRestSetList().isEmpty();
			if (createRestrictionsContainer) {
				buffer.append("<cm:restrictions");
				if (empty) {
					buffer.append(" xmlns:cm=\"");
					buffer.append(ModelConstants.MODEL_NAMESPACE);
					buffer.append("\"");
					empty = false;
				}
				buffer.append(">");
				if (this.internalHasIDRestSetMap())  {
					Iterator<IPVRestSet> iter = this.internalGetIDRestSetMap().iterator();
					while (iter.hasNext()) {
						IPVRestSet item = iter.next();
						item.toXMLString(buffer, encoding);
					}
				}
				buffer.append("</cm:restrictions>\n");
			}
		}
		{	// cm:elements
			boolean createElementsContainer = false;
			createElementsContainer 
			         = createElementsContainer
			           || !this.getElementList().isEmpty();
			if (createElementsContainer) {
				buffer.append("<cm:elements");
				if (empty) {
					buffer.append(" xmlns:cm=\"");
					buffer.append(ModelConstants.MODEL_NAMESPACE);
					buffer.append("\"");
					empty = false;
				}
				if (this.hasElementsRootID()) {
					buffer.append(" cm:rootid=\"");
					buffer.append(
						this.getElementsRootID().toString()
					);
					buffer.append("\"");
					}
				buffer.append(">");
				if (this.internalHasIDElementMap())  {
					Iterator<IPVElement> iter = this.internalGetIDElementMap().iterator();
					while (iter.hasNext()) {
						IPVElement item = iter.next();
						item.toXMLString(buffer, encoding);
					}
				}
				buffer.append("</cm:elements>\n");
			}
		}
		buffer.append("</cm:consulmodel>\n");
	}
	/**
	 * Writes the same layout as the string form straight to the stream. empty starts true, so the
	 * namespace is always declared on the root and no XML declaration is written; getBytes() with
	 * no argument uses the platform default charset.
	 */
	@Override
	public void toXMLStream(java.io.OutputStream stream) throws IOException {
		boolean empty = true;
		
		stream.write("<cm:consulmodel".getBytes());
		if (empty) {
			stream.write(" xmlns:cm=\"".getBytes());
			stream.write(ModelConstants.MODEL_NAMESPACE.getBytes());
			stream.write("\"".getBytes());
			empty = false;
		}
		if (this.hasID()) {
			stream.write(" cm:id=\"".getBytes());
			stream.write(
				this.getID().toString().getBytes()
			);
			stream.write("\"".getBytes());
		}
		if (this.hasVersion()) {
			stream.write(" cm:version=\"".getBytes());
			stream.write(
				XMLString.escape(this.getVersion().toString()).getBytes()
			);
			stream.write("\"".getBytes());
		}
		if (this.hasType()) {
			stream.write(" cm:type=\"".getBytes());
			stream.write(
				XMLString.escape(this.getType().toString()).getBytes()
			);
			stream.write("\"".getBytes());
		}
		stream.write(">".getBytes());
		
		stream.write("<cm:head".getBytes());
		if (empty) {
			stream.write(" xmlns:cm=\"".getBytes());
			stream.write(ModelConstants.MODEL_NAMESPACE.getBytes());
			stream.write("\"".getBytes());
			empty = false;
		}
		stream.write(">".getBytes());
		{	// head.properties
			boolean createPropertiesContainer = false;
			createPropertiesContainer 
			         = createPropertiesContainer
					   || !this.getPropertyList().isEmpty();
			if (createPropertiesContainer) {
				stream.write("<cm:properties".getBytes());
				if (empty) {
					stream.write(" xmlns:cm=\"".getBytes());
					stream.write(ModelConstants.MODEL_NAMESPACE.getBytes());
					stream.write("\"".getBytes());
					empty = false;
				}
				stream.write(">".getBytes());
				if (this.internalHasIDPropertyMap())  {
					Iterator<IPVProperty> iter = this.internalGetIDPropertyMap().iterator();
					while (iter.hasNext()) {
						IPVProperty item = iter.next();
						item.toXMLStream(stream);
					}
				}
				stream.write("</cm:properties>\n".getBytes());
			}
		}
		{	// cm:desc
			boolean createDescsContainer = false;
			createDescsContainer 
			         = createDescsContainer
					   || !this.getDescList().isEmpty();
			if (createDescsContainer) {
				stream.write("<cm:desc".getBytes());
				if (empty) {
					stream.write(" xmlns:cm=\"".getBytes());
					stream.write(ModelConstants.MODEL_NAMESPACE.getBytes());
					stream.write("\"".getBytes());
					empty = false;
				}
				stream.write(">".getBytes());
				if (this.internalHasIDDescMap())  {
					Iterator<IPVDesc> iter = this.internalGetIDDescMap().iterator();
					while (iter.hasNext()) {
						IPVDesc item = iter.next();
						item.toXMLStream(stream);
					}
				}
				stream.write("</cm:desc>\n".getBytes());
			}
		}
		stream.write("</cm:head>\n".getBytes());
		
		{	// cm:restrictions
			boolean createRestrictionsContainer = false;
			createRestrictionsContainer 
			         = createRestrictionsContainer
			           || !this.getRestSetList().isEmpty();
			if (createRestrictionsContainer) {
				stream.write("<cm:restrictions".getBytes());
				if (empty) {
					stream.write(" xmlns:cm=\"".getBytes());
					stream.write(ModelConstants.MODEL_NAMESPACE.getBytes());
					stream.write("\"".getBytes());
					empty = false;
				}
				stream.write(">".getBytes());
				if (this.internalHasIDRestSetMap())  {
					Iterator<IPVRestSet> iter = this.internalGetIDRestSetMap().iterator();
					while (iter.hasNext()) {
						IPVRestSet item = iter.next();
						item.toXMLStream(stream);
					}
				}
				stream.write("</cm:restrictions>\n".getBytes());
			}
		}
		{	// cm:elements
			boolean createElementsContainer = false;
			createElementsContainer 
			         = createElementsContainer
			           || !this.getElementList().isEmpty();
			if (createElementsContainer) {
				stream.write("<cm:elements".getBytes());
				if (empty) {
					stream.write(" xmlns:cm=\"".getBytes());
					stream.write(ModelConstants.MODEL_NAMESPACE.getBytes());
					stream.write("\"".getBytes());
					empty = false;
				}
				if (this.hasElementsRootID()) {
					stream.write(" cm:rootid=\"".getBytes());
					stream.write(
						this.getElementsRootID().toString().getBytes()
					);
					stream.write("\"".getBytes());
					}
				stream.write(">".getBytes());
				if (this.internalHasIDElementMap())  {
					Iterator<IPVElement> iter = this.internalGetIDElementMap().iterator();
					while (iter.hasNext()) {
						IPVElement item = iter.next();
						item.toXMLStream(stream);
					}
				}
				stream.write("</cm:elements>\n".getBytes());
			}
		}
		stream.write("</cm:consulmodel>\n".getBytes());
	}
	/**
	 * Always writes an XML declaration and the namespace, since empty starts true, and encodes
	 * every fragment, including the escaped version and type, with the named charset; an unknown
	 * name throws UnsupportedEncodingException, which is an IOException.
	 */
	@Override
	public void toXMLStream(
		java.io.OutputStream stream
		,String encoding
	) throws IOException {
		boolean empty = true;
		if (empty) {
			stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
			stream.write(encoding.getBytes(encoding));
			stream.write("\"?>\n".getBytes(encoding));
		}
		stream.write("<cm:consulmodel".getBytes(encoding));
		if (empty) {
			stream.write(" xmlns:cm=\"".getBytes(encoding));
			stream.write(ModelConstants.MODEL_NAMESPACE.getBytes(encoding));
			stream.write("\"".getBytes(encoding));
			empty = false;
		}
		if (this.hasID()) {
			stream.write(" cm:id=\"".getBytes(encoding));
			stream.write(
				this.getID().toString().getBytes(encoding)
			);
			stream.write("\"".getBytes(encoding));
		}
		if (this.hasVersion()) {
			stream.write(" cm:version=\"".getBytes(encoding));
			stream.write(
				XMLString.escape(this.getVersion().toString()).getBytes(encoding)
			);
			stream.write("\"".getBytes(encoding));
		}
		if (this.hasType()) {
			stream.write(" cm:type=\"".getBytes(encoding));
			stream.write(
				XMLString.escape(this.getType().toString()).getBytes(encoding)
			);
			stream.write("\"".getBytes(encoding));
		}
		stream.write(">".getBytes(encoding));
		
		stream.write("<cm:head".getBytes(encoding));
		if (empty) {
			stream.write(" xmlns:cm=\"".getBytes(encoding));
			stream.write(ModelConstants.MODEL_NAMESPACE.getBytes(encoding));
			stream.write("\"".getBytes(encoding));
			empty = false;
		}
		stream.write(">".getBytes(encoding));
		{	// head.properties
			boolean createPropertiesContainer = false;
			createPropertiesContainer 
			         = createPropertiesContainer
					   || !this.getPropertyList().isEmpty();
			if (createPropertiesContainer) {
				stream.write("<cm:properties".getBytes(encoding));
				if (empty) {
					stream.write(" xmlns:cm=\"".getBytes(encoding));
					stream.write(ModelConstants.MODEL_NAMESPACE.getBytes(encoding));
					stream.write("\"".getBytes(encoding));
					empty = false;
				}
				stream.write(">".getBytes(encoding));
				if (this.internalHasIDPropertyMap())  {
					Iterator<IPVProperty> iter = this.internalGetIDPropertyMap().iterator();
					while (iter.hasNext()) {
						IPVProperty item = iter.next();
						item.toXMLStream(stream, encoding);
					}
				}
				stream.write("</cm:properties>\n".getBytes(encoding));
			}
		}
		{	// cm:desc
			boolean createDescsContainer = false;
			createDescsContainer 
			         = createDescsContainer
					   || !this.getDescList().isEmpty();
			if (createDescsContainer) {
				stream.write("<cm:desc".getBytes(encoding));
				if (empty) {
					stream.write(" xmlns:cm=\"".getBytes(encoding));
					stream.write(ModelConstants.MODEL_NAMESPACE.getBytes(encoding));
					stream.write("\"".getBytes(encoding));
					empty = false;
				}
				stream.write(">".getBytes(encoding));
				if (this.internalHasIDDescMap())  {
					Iterator<IPVDesc> iter = this.internalGetIDDescMap().iterator();
					while (iter.hasNext()) {
						IPVDesc item = iter.next();
						item.toXMLStream(stream, encoding);
					}
				}
				stream.write("</cm:desc>\n".getBytes(encoding));
			}
		}
		stream.write("</cm:head>\n".getBytes(encoding));
		
		{	// cm:restrictions
			boolean createRestrictionsContainer = false;
			createRestrictionsContainer 
			         = createRestrictionsContainer
			           || !this.getRestSetList().isEmpty();
			if (createRestrictionsContainer) {
				stream.write("<cm:restrictions".getBytes(encoding));
				if (empty) {
					stream.write(" xmlns:cm=\"".getBytes(encoding));
					stream.write(ModelConstants.MODEL_NAMESPACE.getBytes(encoding));
					stream.write("\"".getBytes(encoding));
					empty = false;
				}
				stream.write(">".getBytes(encoding));
				if (this.internalHasIDRestSetMap())  {
					Iterator<IPVRestSet> iter = this.internalGetIDRestSetMap().iterator();
					while (iter.hasNext()) {
						IPVRestSet item = iter.next();
						item.toXMLStream(stream, encoding);
					}
				}
				stream.write("</cm:restrictions>\n".getBytes(encoding));
			}
		}
		{	// cm:elements
			boolean createElementsContainer = false;
			createElementsContainer 
			         = createElementsContainer
			           || !this.getElementList().isEmpty();
			if (createElementsContainer) {
				stream.write("<cm:elements".getBytes(encoding));
				if (empty) {
					stream.write(" xmlns:cm=\"".getBytes(encoding));
					stream.write(ModelConstants.MODEL_NAMESPACE.getBytes(encoding));
					stream.write("\"".getBytes(encoding));
					empty = false;
				}
				if (this.hasElementsRootID()) {
					stream.write(" cm:rootid=\"".getBytes(encoding));
					stream.write(
						this.getElementsRootID().toString().getBytes(encoding)
					);
					stream.write("\"".getBytes(encoding));
					}
				stream.write(">".getBytes(encoding));
				if (this.internalHasIDElementMap())  {
					Iterator<IPVElement> iter = this.internalGetIDElementMap().iterator();
					while (iter.hasNext()) {
						IPVElement item = iter.next();
						item.toXMLStream(stream, encoding);
					}
				}
				stream.write("</cm:elements>\n".getBytes(encoding));
			}
		}
		stream.write("</cm:consulmodel>\n".getBytes(encoding));
	}
	
	/**
	 * Replaces the model's content with what the node describes: first the root attributes, then
	 * the head (properties and desc), restrictions and elements children, each matched by the name
	 * NodeEx.getName returns.
	 */
	@Override
	public void fromXML(org.w3c.dom.Node parent) {
		// Clearing first means a reused model keeps nothing from before; with a null parent the
		// model is only cleared and gets no generated ID.
		this.clear();
		if (parent!=null) {
			org.w3c.dom.Node node = parent;
			// A Document is unwrapped to its document element, so callers may pass either one.
			if (parent instanceof org.w3c.dom.Document) {
				node = ((org.w3c.dom.Document)parent).getDocumentElement();
			}
			NodeEx parentEx = new NodeEx(node);
	
			// Attributes
			{
				String value = parentEx.getAttribute("id");
				// An empty attribute value counts as absent and leaves the default set by clear in
				// place.
				if (!"".equals(value)) {
					this.setID(new ID(value));
				}
			}
			{
				String value = parentEx.getAttribute("version");
				if (!"".equals(value)) {
					this.setVersion(PooledString.pool(value));
				}
			}
			{
				String value = parentEx.getAttribute("type");
				if (!"".equals(value)) {
					this.setType(PooledString.pool(value));
				}
			}
	
			// Child nodes
			for (org.w3c.dom.Node n = parentEx.getNode().getFirstChild(); n!=null; n = n.getNextSibling()) {
				// Child names other than head, restrictions and elements fall through every branch
				// and are ignored.
				String nName = NodeEx.getName(n);
				if (nName.equals("head")) {
					NodeEx nEx = new NodeEx(n);
					for (org.w3c.dom.Node headNode = nEx.getNode().getFirstChild(); headNode!=null; headNode = headNode.getNextSibling()) {
						String headNodeName = NodeEx.getName(headNode);
						if (headNodeName.equals("properties")) {
							NodeEx headNodeEx = new NodeEx(headNode);
							for (org.w3c.dom.Node propertyNode = headNodeEx.getNode().getFirstChild(); propertyNode!=null; propertyNode = propertyNode.getNextSibling()) {
								String propertyNodeName = NodeEx.getName(propertyNode);
								if (propertyNodeName.equals("property")) {
									// Each child is parsed before it is added, because add keys it
									// by getID; adding first would key it by whatever ID the new
									// object had before parsing.
									Property object = this.getFactory().newProperty();
									object.fromXML(propertyNode);
									this.addProperty(object);
								}
							}
						}
						else if (headNodeName.equals("desc")) {
							NodeEx headNodeEx = new NodeEx(headNode);
							for (org.w3c.dom.Node descNode = headNodeEx.getNode().getFirstChild(); descNode!=null; descNode = descNode.getNextSibling()) {
								String descNodeName = NodeEx.getName(descNode);
								// Descriptions are read from mimedesc children of desc; any other
								// child is skipped.
								if (descNodeName.equals("mimedesc")) {
									Desc object = this.getFactory().newDesc();
									object.fromXML(descNode);
									this.addDesc(object);
								}
							}
						}
					}
				}
				else if (nName.equals("restrictions")) {
					NodeEx nEx = new NodeEx(n);
					for (org.w3c.dom.Node restrictionNode = nEx.getNode().getFirstChild(); restrictionNode!=null; restrictionNode = restrictionNode.getNextSibling()) {
						String restrictionNodeName = NodeEx.getName(restrictionNode);
						if (restrictionNodeName.equals("restset")) {
							RestSet object = this.getFactory().newRestSet();
							object.fromXML(restrictionNode);
							this.addRestSet(object);
						}
					}
				}
				else if (nName.equals("elements")) {
					NodeEx nEx = new NodeEx(n);
					{
						String value = nEx.getAttribute("rootid");
						if (!"".equals(value)) {
							// rootid is read from the elements node; an empty value leaves the
							// root ID null.
							this.setElementsRootID(new ID(value));
						}
					}
					for (org.w3c.dom.Node elementNode = nEx.getNode().getFirstChild(); elementNode!=null; elementNode = elementNode.getNextSibling()) {
						String elementNodeName = NodeEx.getName(elementNode);
						if (elementNodeName.equals("element")) {
							// The class attribute picks the factory method before parsing:
							// "ps:reference" gives an element reference, and any other value, or a
							// null reference result, gives a plain element.
							String klass = NodeEx.getAttribute(elementNode, "class");
							Element object = null;
							if ("ps:reference".equals(klass)) {
								object = this.getFactory().newElementReference();
							}
							if (object==null) {
								object = this.getFactory().newElement();
							}
							object.fromXML(elementNode);
							this.addElement(object);
						}
					}
				}
			}
	
			// A node without an id attribute still yields a model with an ID, because one is
			// generated here.
			if (!this.hasID())
				this.setID(new ID());
		}
	}	
}
