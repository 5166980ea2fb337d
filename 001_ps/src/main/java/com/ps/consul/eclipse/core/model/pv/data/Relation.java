package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalRelation;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVTarget;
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

/**
 * A relation of the model. It holds an ID, a restriction ID, a name, a type and a range as
 * strings, plus three ordered lists of targets, properties and descs, each keyed by the child's ID
 * string. Children added through the add methods get this relation as their parent container.
 */
public class Relation
	extends
		InternalRelation
{
	////////////////////////////////////////////////////////////////////////////
	// Attributes

	/**
	 * ID
	 */
	private String	m_ID					= ID.EMPTY.toString();

	/**
	 * Restriction ID
	 */
	private String	m_RestrictionID			= null;

	/**
	 * Name
	 */
	private String	m_Name					= null;

	/**
	 * Type
	 */
	private String	m_Type					= null;

	/**
	 * Range
	 */
	private String	m_Range					= null;

	/**
	 * Targets
	 */
	private MappedList<String, IPVTarget>		m_IDTargetMap			= null;

	/**
	 * Read paths test this first, so a query on a relation without targets does not allocate the
	 * list.
	 */
	private boolean internalHasIDTargetMap()
	{
		if (m_IDTargetMap != null)
			return true;
		return false;
	}

	/**
	 * Creates the list on first use. clear() empties it but keeps it allocated, so this check
	 * stays true afterwards.
	 */
	@SuppressWarnings("unchecked")
	private MappedList<String, IPVTarget> internalGetIDTargetMap()
	{
		if (!internalHasIDTargetMap())
			m_IDTargetMap = new MappedList<String, IPVTarget>();
		return m_IDTargetMap;
	}

	/**
	 * Properties
	 */
	private MappedList<String, IPVProperty>		m_IDPropertyMap			= null;

	private boolean internalHasIDPropertyMap()
	{
		if (m_IDPropertyMap != null)
			return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	private MappedList<String, IPVProperty> internalGetIDPropertyMap()
	{
		if (!internalHasIDPropertyMap())
			m_IDPropertyMap = new MappedList<String, IPVProperty>();
		return m_IDPropertyMap;
	}

	/**
	 * Desc
	 */
	private MappedList<String, IPVDesc>		m_IDDescMap			= null;

	private boolean internalHasIDDescMap()
	{
		if (m_IDDescMap != null)
			return true;
		return false;
	}

	@SuppressWarnings("unchecked")
	private MappedList<String, IPVDesc> internalGetIDDescMap()
	{
		if (!internalHasIDDescMap())
			m_IDDescMap = new MappedList<String, IPVDesc>();
		return m_IDDescMap;
	}

	/**
	 * Parent
	 */
	private IPVIdentifiable 			m_Parent				= null;
	
	/**
	 * Cache
	 */
	private Map<Object, Object>			m_Cache					= null;

	////////////////////////////////////////////////////////////////////////////
	// Constructors

	/**
	 * Default Constructor
	 */
	public Relation()
	{
		// A relation built this way always gets a fresh ID, so hasID() is true.
		setID(new ID());
	}

	/**
	 * Constructor from given copy
	 * 
	 * @param copy Relation to copy from
	 */
	public Relation(IPVRelation copy)
	{
		IPVTarget value;
		Target item;
		IPVProperty value1;
		Property item1;
		IPVDesc value2;
		Desc item2;

		if (copy.getID() != null) 
			m_ID = copy.getID().toString();
		else 
			m_ID = null;
		// getRestrictionID() of this class never returns null. Copying from a Relation stores the
		// ID.EMPTY string form, and hasRestrictionID() still treats that as unset.
		if (copy.getRestrictionID() != null)
			m_RestrictionID = copy.getRestrictionID().toString(); 
		else 
			m_RestrictionID = null;
		// getName(), getType() and getRange() of this class never return null. An unset value
		// therefore arrives as "", which the has methods treat as unset. These fields are assigned
		// directly, without going through setType() or setRange().
		m_Name = copy.getName();
		m_Type = copy.getType();
		m_Range = copy.getRange();
		// Children are rebuilt through the factory and added with addTarget() and the like. The
		// copy thus holds its own child objects, each with this relation as parent container. The
		// source's parent container is not carried over.
		for (Iterator<IPVTarget> idx = copy.getTargetList().iterator(); idx.hasNext();)
		{
			value = idx.next();
			item = getFactory().newTarget(value);
			addTarget(item);
		}
		for (Iterator<IPVProperty> idx1 = copy.getPropertyList().iterator(); idx1.hasNext();)
		{
			value1 = idx1.next();
			item1 = getFactory().newProperty(value1);
			addProperty(item1);
		}
		for (Iterator<IPVDesc> idx2 = copy.getDescList().iterator(); idx2.hasNext();)
		{
			value2 = idx2.next();
			item2 = getFactory().newDesc(value2);
			addDesc(item2);
		}
	}

	/**
	 * Constructor
	 */
	public Relation(ID id, ID restrictionid, String name, String type, String range)
	{
		// Null or empty arguments are skipped and keep the unset state. Without a usable id, a
		// fresh ID is generated.
		if (id != null && !id.equals(ID.EMPTY)) 
			setID(id);
		if (restrictionid != null && !restrictionid.equals(ID.EMPTY)) 
			setRestrictionID(restrictionid);
		if (name != null && !name.equals("")) 
			setName(name);
		if (type != null && !type.equals("")) 
			setType(type);
		if (range != null && !range.equals("")) 
			setRange(range);
		if (!hasID()) 
			setID(new ID());
	}

	/**
	 * Constructor from XML
	 */
	public Relation(org.w3c.dom.Node node)
	{
		// No parent is set yet, so fromXML() sends no container notification here.
		fromXML(node);
	}

	////////////////////////////////////////////////////////////////////////////
	// Accessors - Misc

	/**
	 * Returns the object's ID attribute
	 * 
	 * @return ID
	 */
	public ID getID()
	{
		// A new ID object is built from the stored string on each call. The result is null only
		// after the ID was set to null.
		ID res = null;
		if (m_ID != null)
			res = new ID(m_ID);
		return res;
	}

	/**
	 * Sets the object's ID attribute value and return old valuee
	 * 
	 * @param value ID attribute value to set
	 */
	public ID setID(ID value)
	{
		ID ret = getID();
		if (value != null)
			m_ID = value.toString();
		else
			m_ID = null;
		return ret;
	}

	/**
	 * Checks if object's ID attribute is set
	 * 
	 * @return boolean
	 */
	protected boolean hasID()
	{
		// The ID.EMPTY string form counts as unset, the same as null.
		if (m_ID != null && !m_ID.equals(ID.EMPTY.toString()))
			return true;
		return false;
	}

	/**
	 * Returns the object's RestrictionID attribute
	 * 
	 * @return ID
	 */
	public ID getRestrictionID()
	{
		// Never returns null; an unset restriction reads as ID.EMPTY.
		return m_RestrictionID != null ? new ID(m_RestrictionID) : ID.EMPTY;
	}

	/**
	 * Sets the object's RestrictionID attribute value and return old valuee
	 * 
	 * @param value RestrictionID attribute value to set
	 */
	public ID setRestrictionID(ID value)
	{
		ID ret = getRestrictionID();
		if (value != null)
			m_RestrictionID = value.toString();
		else
			m_RestrictionID = null;
		return ret;
	}

	/**
	 * Checks if object's RestrictionID attribute is set
	 * 
	 * @return boolean
	 */
	public boolean hasRestrictionID()
	{
		if (m_RestrictionID != null && !m_RestrictionID.equals(ID.EMPTY.toString()))
			return true;
		return false;
	}

	/**
	 * Resets object's RestrictionID attribute
	 * 
	 * @return ID old value
	 */
	public ID unsetRestrictionID()
	{
		ID ret = getRestrictionID();
		m_RestrictionID = null;
		return ret;
	}

	/**
	 * Returns the object's Name attribute
	 * 
	 * @return String
	 */
	public String getName()
	{
		// Never returns null; an unset name reads as "", which hasName() treats as unset.
		return m_Name != null ? m_Name : "";
	}

	/**
	 * Sets the object's Name attribute value and return old valuee
	 * 
	 * @param value Name attribute value to set
	 */
	public String setName(String value)
	{
		String ret = getName();
		if (value != null)
			m_Name = value;
		else
			m_Name = null;
		return ret;
	}

	/**
	 * Checks if object's Name attribute is set
	 * 
	 * @return boolean
	 */
	public boolean hasName()
	{
		if (m_Name != null && !m_Name.equals(""))
			return true;
		return false;
	}

	/**
	 * Resets object's Name attribute
	 * 
	 * @return String old value
	 */
	public String unsetName()
	{
		String ret = getName();
		m_Name = null;
		return ret;
	}

	/**
	 * Returns the object's Type attribute
	 * 
	 * @return String
	 */
	public String getType()
	{
		return m_Type != null ? m_Type : "";
	}

	/**
	 * Sets the object's Type attribute value and return old valuee
	 * 
	 * @param value Type attribute value to set
	 */
	public String setType(String value)
	{
		// Type and range values are pooled through PooledString, while setName() stores its value
		// as given.
		String ret = getType();
		if (value != null)
			m_Type = PooledString.pool(value);
		else
			m_Type = null;
		return ret;
	}

	/**
	 * Checks if object's Type attribute is set
	 * 
	 * @return boolean
	 */
	public boolean hasType()
	{
		if (m_Type != null && !m_Type.equals(""))
			return true;
		return false;
	}

	/**
	 * Resets object's Type attribute
	 * 
	 * @return String old value
	 */
	public String unsetType()
	{
		String ret = getType();
		m_Type = null;
		return ret;
	}

	/**
	 * Returns the object's Range attribute
	 * 
	 * @return String
	 */
	public String getRange()
	{
		return m_Range != null ? m_Range : "";
	}

	/**
	 * Sets the object's Range attribute value and return old valuee
	 * 
	 * @param value Range attribute value to set
	 */
	public String setRange(String value)
	{
		String ret = getRange();
		if (value != null)
			m_Range = PooledString.pool(value);
		else
			m_Range = null;
		return ret;
	}

	/**
	 * Checks if object's Range attribute is set
	 * 
	 * @return boolean
	 */
	public boolean hasRange()
	{
		if (m_Range != null && !m_Range.equals(""))
			return true;
		return false;
	}

	/**
	 * Resets object's Range attribute
	 * 
	 * @return String old value
	 */
	public String unsetRange()
	{
		String ret = getRange();
		m_Range = null;
		return ret;
	}

	////////////////////////////////////////////////////////////////////////////
	// Accessors - Targets

	private void internalAddTarget(IPVTarget item)
	{
	}

	private void internalRemTarget(IPVTarget item)
	{
	}

	/**
	 * Refresh a IPVTarget object in the target list container
	 * 
	 * @param item
	 * @param old
	 */
	public void refreshTarget(IPVTarget item, IPVTarget old)
	{
		// A null item removes old. If item's ID is not yet a key and old had a different ID, item
		// is inserted right after old and old is then removed, so item takes old's place in the
		// order. If item's ID is already present, the list order is left unchanged and only
		// refresh() runs.
		super.refreshTarget(item, old);
		if (item == null)
		{
			if (old != null)
				remTarget(old);
		}
		else
		{
			// Refresh the map
			String id = item.getID().toString();
			if (!internalGetIDTargetMap().containsKey(id))
			{
				if (old != null && old.getID() != null && !old.getID().toString().equals(id))
				{
					// This must run before remTarget(old), because the insert position is anchored
					// on old's key, which is gone afterwards. remTarget() also sets old's parent
					// container to null.
					internalGetIDTargetMap().put(old.getID().toString(), id, item);
					// Remove old from underlying list
					remTarget(old);
				}
				else
					internalGetIDTargetMap().put(id, item);
			}
			internalRemTarget(old);
			internalAddTarget(item);
			if (item instanceof BaseIdentifiable)
				((BaseIdentifiable) item).refresh();
		}
	}

	/**
	 * Append a IPVTarget object to the target list container
	 * 
	 * @param item
	 * @return Target
	 */
	public Target addTarget(IPVTarget item)
	{
		// item must be a Target with a non-null ID. An entry already stored under the same ID is
		// removed first, so the list never holds two entries for one ID and the new entry goes to
		// the end.
		String key = item.getID().toString();
		if (internalGetIDTargetMap().containsKey(key))
			internalGetIDTargetMap().removeKey(key);
		internalGetIDTargetMap().put(key, item);
		((Target)item).setParentContainer(this);
		internalAddTarget(item);
		return (Target)item;
	}

	/**
	 * Insert a IPVTarget object after the given previous one
	 * 
	 * @param item
	 * @param prev
	 * @return Target
	 */
	public Target addTarget(IPVTarget item, IPVTarget prev)
	{
		// A null prev gives a null key, and moveupTarget() relies on that to mean the front of the
		// list.
		String prevKey = (prev != null ? prev.getID().toString() : null); 
		String key = item.getID().toString();
		if (internalGetIDTargetMap().containsKey(key))
			internalGetIDTargetMap().removeKey(key);
		internalGetIDTargetMap().put(prevKey, key, item);
		((Target)item).setParentContainer(this);
		internalAddTarget(item);
		return (Target)item;
	}

	/**
	 * Move a IPVTarget object behind the given previous one
	 * 
	 * @param item
	 * @param prev
	 */
	public void moveTarget(IPVTarget item, IPVTarget prev)
	{
		String prevKey = (prev != null ? prev.getID().toString() : null); 
		String key = item.getID().toString();
		// This only reorders. The parent container is left unchanged, and item need not be a
		// Target here.
		internalGetIDTargetMap().removeKey(key);
		internalGetIDTargetMap().put(prevKey, key, item);
	}

	/**
	 * Move a IPVTarget object to the front of the target list
	 * 
	 * @param item
	 */
	public void moveupTarget(IPVTarget item)
	{
		moveTarget(item, null);
	}

	/**
	 * Remove a IPVTarget object from the target list container
	 * 
	 * @param item
	 * @return Target
	 */
	public Target remTarget(IPVTarget item)
	{
		// Returns whatever was stored under item's ID, which may be another instance, or null when
		// absent. item's parent container is set to null in every case, even if it was never in
		// this list.
		Target tmp = null;
		String id = item.getID().toString();
		if (internalHasIDTargetMap())
		{
			tmp = (Target) internalGetIDTargetMap().get(id);
			internalGetIDTargetMap().removeKey(id);
		}
		internalRemTarget(item);
		((Target)item).setParentContainer(null);
		return tmp;
	}

	/**
	 * Check if target list container have one or more IPVTarget object
	 * 
	 * @return boolean
	 */
	public boolean hasTargetList()
	{
		if (getTargetList().isEmpty())
			return false;
		return true;
	}

	/**
	 * Returns the target list container
	 * 
	 * @return List
	 */
	public List<IPVTarget> getTargetList()
	{
		// Once allocated, the live MappedList itself is returned, and changes made through it skip
		// the parent container handling of addTarget() and remTarget(). Before the first add, an
		// immutable empty list is returned and no list is allocated.
		List<IPVTarget> res = Collections.emptyList();
		if (internalHasIDTargetMap())
			res = internalGetIDTargetMap();
		return res;
	}

	/**
	 * Returns true if a target exists with the given ID
	 * 
	 * @param value ID attribute value to look for
	 * @return boolean
	 */
	public boolean hasTargetWithID(ID value)
	{
		// Returns false for a null value and before the first target is added.
		return (internalHasIDTargetMap() && value != null ? internalGetIDTargetMap().containsKey(value.toString()) : false);
	}

	/**
	 * Returns the target having the given ID
	 * 
	 * @param value ID attribute value to look for
	 * @return IPVTarget
	 */
	public IPVTarget getTargetWithID(ID value)
	{
		IPVTarget ret = null;
		if (internalHasIDTargetMap() && value != null)
			ret = internalGetIDTargetMap().get(value.toString());
		return ret;
	}

	/**
	 * Returns the first target in the target list
	 * 
	 * @return IPVTarget
	 */
	public IPVTarget getFirstTarget()
	{
		IPVTarget item = null;
		if (hasTargetList())
			item = getTargetList().get(0);
		return item;
	}

	////////////////////////////////////////////////////////////////////////////
	// Accessors - Properties

	private void internalAddProperty(IPVProperty item)
	{
	}

	private void internalRemProperty(IPVProperty item)
	{
	}

	/**
	 * Refresh a IPVProperty object in the property list container
	 * 
	 * @param item
	 * @param old
	 */
	public void refreshProperty(IPVProperty item, IPVProperty old)
	{
		// Same rules as refreshTarget(), applied to the property list.
		super.refreshProperty(item, old);
		if (item == null)
		{
			if (old != null)
				remProperty(old);
		}
		else
		{
			// Refresh the map
			String id = item.getID().toString();
			if (!internalGetIDPropertyMap().containsKey(id))
			{
				if (old != null && old.getID() != null && !old.getID().toString().equals(id))
				{
					internalGetIDPropertyMap().put(old.getID().toString(), id, item);
					// Remove old from underlying list
					remProperty(old);
				}
				else
					internalGetIDPropertyMap().put(id, item);
			}
			internalRemProperty(old);
			internalAddProperty(item);
			if (item instanceof BaseIdentifiable)
				((BaseIdentifiable) item).refresh();
		}
	}

	/**
	 * Append a IPVProperty object to the property list container
	 * 
	 * @param item
	 * @return Property
	 */
	public Property addProperty(IPVProperty item)
	{
		// Same rules as addTarget(IPVTarget); item must be a Property here.
		String key = item.getID().toString();
		if (internalGetIDPropertyMap().containsKey(key))
			internalGetIDPropertyMap().removeKey(key);
		internalGetIDPropertyMap().put(key, item);
		((Property)item).setParentContainer(this);
		internalAddProperty(item);
		return (Property)item;
	}

	/**
	 * Insert a IPVProperty object after the given previous one
	 * 
	 * @param item
	 * @param prev
	 * @return Property
	 */
	public Property addProperty(IPVProperty item, IPVProperty prev)
	{
		String prevKey = (prev != null ? prev.getID().toString() : null); 
		String key = item.getID().toString();
		if (internalGetIDPropertyMap().containsKey(key))
			internalGetIDPropertyMap().removeKey(key);
		internalGetIDPropertyMap().put(prevKey, key, item);
		((Property)item).setParentContainer(this);
		internalAddProperty(item);
		return (Property)item;
	}

	/**
	 * Move a IPVProperty object behind the given previous one
	 * 
	 * @param item
	 * @param prev
	 */
	public void moveProperty(IPVProperty item, IPVProperty prev)
	{
		String prevKey = (prev != null ? prev.getID().toString() : null); 
		String key = item.getID().toString();
		internalGetIDPropertyMap().removeKey(key);
		internalGetIDPropertyMap().put(prevKey, key, item);
	}

	/**
	 * Move a IPVProperty object to the front of the property list
	 * 
	 * @param item
	 */
	public void moveupProperty(IPVProperty item)
	{
		moveProperty(item, null);
	}

	/**
	 * Remove a IPVProperty object from the property list container
	 * 
	 * @param item
	 * @return Property
	 */
	public Property remProperty(IPVProperty item)
	{
		Property tmp = null;
		String id = item.getID().toString();
		if (internalHasIDPropertyMap())
		{
			tmp = (Property) internalGetIDPropertyMap().get(id);
			internalGetIDPropertyMap().removeKey(id);
		}
		internalRemProperty(item);
		((Property)item).setParentContainer(null);
		return tmp;
	}

	/**
	 * Check if property list container have one or more IPVProperty object
	 * 
	 * @return boolean
	 */
	public boolean hasPropertyList()
	{
		if (getPropertyList().isEmpty())
			return false;
		return true;
	}

	/**
	 * Returns the property list container
	 * 
	 * @return List
	 */
	public List<IPVProperty> getPropertyList()
	{
		List<IPVProperty> res = Collections.emptyList();
		if (internalHasIDPropertyMap())
			res = internalGetIDPropertyMap();
		return res;
	}

	/**
	 * Returns true if a property exists with the given ID
	 * 
	 * @param value ID attribute value to look for
	 * @return boolean
	 */
	public boolean hasPropertyWithID(ID value)
	{
		return (internalHasIDPropertyMap() && value != null ? internalGetIDPropertyMap().containsKey(value.toString()) : false);
	}

	/**
	 * Returns the property having the given ID
	 * 
	 * @param value ID attribute value to look for
	 * @return IPVProperty
	 */
	public IPVProperty getPropertyWithID(ID value)
	{
		IPVProperty ret = null;
		if (internalHasIDPropertyMap() && value != null)
			ret = internalGetIDPropertyMap().get(value.toString());
		return ret;
	}

	/**
	 * Returns the first property in the property list
	 * 
	 * @return IPVProperty
	 */
	public IPVProperty getFirstProperty()
	{
		IPVProperty item = null;
		if (hasPropertyList())
			item = getPropertyList().get(0);
		return item;
	}

	/**
	 * Returns true if a property exists with the given Name
	 * 
	 * @param value Name attribute value to look for
	 * @return boolean
	 */
	public boolean hasPropertyWithName(String value)
	{
		// This is a linear scan. Names are not keys, so several properties may share one name.
		if (internalHasIDPropertyMap() && value != null)
		{
			Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator();
			IPVProperty item;
			while (iter.hasNext())
			{
				item = iter.next();
				if (value.equals(item.getName()))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns the property having the given Name
	 * 
	 * @param value Name attribute value to look for
	 * @return IPVProperty
	 */
	public IPVProperty getPropertyWithName(String value)
	{
		// Returns the first property in list order whose name is equal.
		IPVProperty ret = null;
		if (internalHasIDPropertyMap() && value != null)
		{
			Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator();
			while (ret == null && iter.hasNext())
			{
				IPVProperty item = iter.next();
				if (value.equals(item.getName()))
					ret = item;
			}
		}
		return ret;
	}

	////////////////////////////////////////////////////////////////////////////
	// Accessors - Desc

	private void internalAddDesc(IPVDesc item)
	{
	}

	private void internalRemDesc(IPVDesc item)
	{
	}

	/**
	 * Refresh a IPVDesc object in the desc list container
	 * 
	 * @param item
	 * @param old
	 */
	public void refreshDesc(IPVDesc item, IPVDesc old)
	{
		// Same rules as refreshTarget(), applied to the desc list.
		super.refreshDesc(item, old);
		if (item == null)
		{
			if (old != null)
				remDesc(old);
		}
		else
		{
			// Refresh the map
			String id = item.getID().toString();
			if (!internalGetIDDescMap().containsKey(id))
			{
				if (old != null && old.getID() != null && !old.getID().toString().equals(id))
				{
					internalGetIDDescMap().put(old.getID().toString(), id, item);
					// Remove old from underlying list
					remDesc(old);
				}
				else
					internalGetIDDescMap().put(id, item);
			}
			internalRemDesc(old);
			internalAddDesc(item);
			if (item instanceof BaseIdentifiable)
				((BaseIdentifiable) item).refresh();
		}
	}

	/**
	 * Append a IPVDesc object to the desc list container
	 * 
	 * @param item
	 * @return Desc
	 */
	public Desc addDesc(IPVDesc item)
	{
		// Same rules as addTarget(IPVTarget); item must be a Desc here.
		String key = item.getID().toString();
		if (internalGetIDDescMap().containsKey(key))
			internalGetIDDescMap().removeKey(key);
		internalGetIDDescMap().put(key, item);
		((Desc)item).setParentContainer(this);
		internalAddDesc(item);
		return (Desc)item;
	}

	/**
	 * Insert a IPVDesc object after the given previous one
	 * 
	 * @param item
	 * @param prev
	 * @return Desc
	 */
	public Desc addDesc(IPVDesc item, IPVDesc prev)
	{
		String prevKey = (prev != null ? prev.getID().toString() : null); 
		String key = item.getID().toString();
		if (internalGetIDDescMap().containsKey(key))
			internalGetIDDescMap().removeKey(key);
		internalGetIDDescMap().put(prevKey, key, item);
		((Desc)item).setParentContainer(this);
		internalAddDesc(item);
		return (Desc)item;
	}

	/**
	 * Move a IPVDesc object behind the given previous one
	 * 
	 * @param item
	 * @param prev
	 */
	public void moveDesc(IPVDesc item, IPVDesc prev)
	{
		String prevKey = (prev != null ? prev.getID().toString() : null); 
		String key = item.getID().toString();
		internalGetIDDescMap().removeKey(key);
		internalGetIDDescMap().put(prevKey, key, item);
	}

	/**
	 * Move a IPVDesc object to the front of the desc list
	 * 
	 * @param item
	 */
	public void moveupDesc(IPVDesc item)
	{
		moveDesc(item, null);
	}

	/**
	 * Remove a IPVDesc object from the desc list container
	 * 
	 * @param item
	 * @return Desc
	 */
	public Desc remDesc(IPVDesc item)
	{
		Desc tmp = null;
		String id = item.getID().toString();
		if (internalHasIDDescMap())
		{
			tmp = (Desc) internalGetIDDescMap().get(id);
			internalGetIDDescMap().removeKey(id);
		}
		internalRemDesc(item);
		((Desc)item).setParentContainer(null);
		return tmp;
	}

	/**
	 * Check if desc list container have one or more IPVDesc object
	 * 
	 * @return boolean
	 */
	public boolean hasDescList()
	{
		if (getDescList().isEmpty())
			return false;
		return true;
	}

	/**
	 * Returns the desc list container
	 * 
	 * @return List
	 */
	public List<IPVDesc> getDescList()
	{
		List<IPVDesc> res = Collections.emptyList();
		if (internalHasIDDescMap())
			res = internalGetIDDescMap();
		return res;
	}

	/**
	 * Returns true if a desc exists with the given ID
	 * 
	 * @param value ID attribute value to look for
	 * @return boolean
	 */
	public boolean hasDescWithID(ID value)
	{
		return (internalHasIDDescMap() && value != null ? internalGetIDDescMap().containsKey(value.toString()) : false);
	}

	/**
	 * Returns the desc having the given ID
	 * 
	 * @param value ID attribute value to look for
	 * @return IPVDesc
	 */
	public IPVDesc getDescWithID(ID value)
	{
		IPVDesc ret = null;
		if (internalHasIDDescMap() && value != null)
			ret = internalGetIDDescMap().get(value.toString());
		return ret;
	}

	/**
	 * Returns the first desc in the desc list
	 * 
	 * @return IPVDesc
	 */
	public IPVDesc getFirstDesc()
	{
		IPVDesc item = null;
		if (hasDescList())
			item = getDescList().get(0);
		return item;
	}

	////////////////////////////////////////////////////////////////////////////
	 // Initialization 
	 
	/**
	 * Get the factory used by this instance
	 * 
     * @return ModelFactory
     */
	public ModelFactory getFactory()
	{
		// Always returns the shared ModelFactory instance.
		return ModelFactory.getInstance();
	}
	
	////////////////////////////////////////////////////////////////////////////
	 // Override object
	 
	/**
	 * Clear instance content and reset to default state
	 * 
	 * @see com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable#clear()
	 */
	protected void clear()
	{
		// reset() runs before the lists are emptied, so the children still present drop their
		// transient data first. Children keep their reference to this parent, and m_Parent is
		// kept. The ID goes back to the ID.EMPTY string form, so hasID() is false afterwards.
		super.clear();
		reset();
		m_ID = ID.EMPTY.toString();
		m_RestrictionID = null;
		m_Name = null;
		m_Type = null;
		m_Range = null;
		if (internalHasIDTargetMap())
			internalGetIDTargetMap().clear();
		if (internalHasIDPropertyMap())
			internalGetIDPropertyMap().clear();
		if (internalHasIDDescMap())
			internalGetIDDescMap().clear();
	}

	/**
	 * Reset transient data to free memory
	 * 
	 * @see com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable#reset()
	 */
	public void reset()
	{
		// Recurses into all children first, then drops this object's cache.
		super.reset();
		IPVIdentifiable item;
		if (internalHasIDTargetMap())
		{
			Iterator<IPVTarget> iter = internalGetIDTargetMap().iterator();
			while (iter.hasNext())
			{
				item = iter.next();
				if (item != null && item instanceof BaseIdentifiable)
					((BaseIdentifiable) item).reset();
			}
		}
		if (internalHasIDPropertyMap())
		{
			Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator();
			while (iter.hasNext())
			{
				item = iter.next();
				if (item != null && item instanceof BaseIdentifiable)
					((BaseIdentifiable) item).reset();
			}
		}
		if (internalHasIDDescMap())
		{
			Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
			while (iter.hasNext())
			{
				item = iter.next();
				if (item != null && item instanceof BaseIdentifiable)
					((BaseIdentifiable) item).reset();
			}
		}
		// After this, getCache() hands out a new map, so a caller still holding the old map
		// reference has an emptied map.
		clearCache();
	}

	/**
	 * Reconstruct transient data
	 * 
	 * @see com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable#refresh()
	 */
	public void refresh()
	{
		super.refresh();
		IPVIdentifiable item;
		if (internalHasIDTargetMap())
		{
			Iterator<IPVTarget> iter = internalGetIDTargetMap().iterator();
			while (iter.hasNext())
			{
				item = iter.next();
				if (item != null && item instanceof BaseIdentifiable)
					((BaseIdentifiable) item).refresh();
			}
		}
		if (internalHasIDPropertyMap())
		{
			Iterator<IPVProperty> iter = internalGetIDPropertyMap().iterator();
			while (iter.hasNext())
			{
				item = iter.next();
				if (item != null && item instanceof BaseIdentifiable)
					((BaseIdentifiable) item).refresh();
			}
		}
		if (internalHasIDDescMap())
		{
			Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
			while (iter.hasNext())
			{
				item = iter.next();
				if (item != null && item instanceof BaseIdentifiable)
					((BaseIdentifiable) item).refresh();
			}
		}
	}

	/**
	 * Dispose object instance and its data
	 * 
	 * @see com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable#dispose()
	 */
	public void dispose()
	{
		// Only the lists are emptied; the children themselves are not disposed.
		super.dispose();
		clear();
		m_Parent = null;
	}
	
	////////////////////////////////////////////////////////////////////////////
	 // Accessors - Model container 

	/**
	 * Clear cache
	 *
	 */	
	private synchronized void clearCache()
	{
		// Synchronized together with getCache(); no other field of this class is guarded this way.
		if (m_Cache != null)
		{
			m_Cache.clear();
			m_Cache = null; 
		}
	}

	/**
	 * Return cache map 
	 * 
	 * @return Map
	 */
	@SuppressWarnings("unchecked")
	synchronized public Map<Object, Object> getCache() 
	{
		// Created lazily, so a reset() followed by getCache() yields a new empty map.
		if (m_Cache == null)
			m_Cache = new HashMap<Object, Object>();
		return m_Cache;
	}
	
	/**
	 * Return model container (if any) 
	 * 
	 * @return IPVModel or <code>null</code> if not attached
	 */
	public IPVModel getModelContainer()
	{
		// Returns null while this relation has no parent.
		IPVModel model = (getParentContainer() != null ? getParentContainer().getModelContainer() : null);
		return model;
	}
	
	/**
	 * Return parent container  
	 * 
	 * @return IPVIdentifiable
	 */
	public IPVIdentifiable getParentContainer()
	{
		return m_Parent;
	}

	/**
	 * Set parent container  
	 * 
	 * @param parent IPVIdentifiable  
	 */
	protected void setParentContainer(IPVIdentifiable parent)
	{
		// Attaching triggers refresh(), which recurses into every child.
		m_Parent = parent;
		refresh();
	}
	
	/**
	 * Return the container ID of this instance
	 * 
	 * @return ID or <code>null</code> if container is not defined
	 */
	public ID getObjectContainerID()
	{
		// When the base class yields no ID, this asks the parent chain instead. It stops at a
		// parent that is not a BaseIdentifiable and then returns null.
		ID ret = super.getObjectContainerID();
		if (ret == null)
		{
			IPVIdentifiable parent = getParentContainer();
			if (parent != null && parent instanceof BaseIdentifiable)
			{
				ret = ((BaseIdentifiable)parent).getObjectContainerID();
			}
		}
		return ret;
	}

	////////////////////////////////////////////////////////////////////////////
	// XML
	

	/**
     * Initializes object's attributes and children from an object.
     * 
     * @param object source object to copy values and children from
     */
	public void fromObject(IPVIdentifiable object)
	{
		// This is the same capture as in fromXML(). The container and a pre-copy snapshot are
		// taken before clear(), so refreshRelation() receives the previous state.
		IPVIdentifiable container = getParentContainer();
		Relation old = getFactory().newRelation(this);
		clear();
		IPVTarget value;
		Target item;
		IPVProperty value1;
		Property item1;
		IPVDesc value2;
		Desc item2;

		// A null source ID leaves m_ID null, so getID() then returns null. Unlike fromXML(), no
		// fresh ID is generated here.
		if (object.getID() != null) 
			m_ID = object.getID().toString();
		else 
			m_ID = null;
		// A source that is not an IPVRelation only contributes its ID. Every other field and all
		// children stay cleared, and the container is not notified.
		if (object instanceof IPVRelation)
		{
			IPVRelation copy = (IPVRelation) object;
			// getRestrictionID() of this class never returns null. Copying from a Relation
			// therefore stores the ID.EMPTY string form, which hasRestrictionID() still reports as
			// unset.
			if (copy.getRestrictionID() != null)
				m_RestrictionID = copy.getRestrictionID().toString(); 
			else 
				m_RestrictionID = null;
			m_Name = copy.getName();
			m_Type = copy.getType();
			m_Range = copy.getRange();
			for (Iterator<IPVTarget> idx = copy.getTargetList().iterator(); idx.hasNext();)
			{
				value = idx.next();
				item = getFactory().newTarget(value);
				addTarget(item);
			}
			for (Iterator<IPVProperty> idx1 = copy.getPropertyList().iterator(); idx1.hasNext();)
			{
				value1 = idx1.next();
				item1 = getFactory().newProperty(value1);
				addProperty(item1);
			}
			for (Iterator<IPVDesc> idx2 = copy.getDescList().iterator(); idx2.hasNext();)
			{
				value2 = idx2.next();
				item2 = getFactory().newDesc(value2);
				addDesc(item2);
			}
			if (container != null && container instanceof Relations)
				((Relations)container).refreshRelation(this, old);
		}
	}
	
	/**
	 * Append child elements that correspond to this object and its children to a DOM node
	 * 
	 * @param parent DOM object
	 */
	public void toXML(org.w3c.dom.Node parent)
	{
		org.w3c.dom.Node child = null;
		// A Document parent gets the relation as its root element, while any other node gets a
		// cm-prefixed child through NodeEx.
		if (parent instanceof org.w3c.dom.Document)
		{
			child = ((org.w3c.dom.Document) parent).createElementNS("http://www.pure-systems.com/consul/model", "cm:relation");
			parent.appendChild(child);
		}
		else
			child = NodeEx.createChildNode(parent, "relation", "http://www.pure-systems.com/consul/model", "cm");
		// Attributes are written only when set, so an empty name, type or range and an ID equal to
		// ID.EMPTY are left out.
		if (hasID()) 
			NodeEx.setAttribute(child, "id", getID().toString());
		if (hasRestrictionID()) 
			NodeEx.setAttribute(child, "restriction", getRestrictionID().toString());
		if (hasName()) 
			NodeEx.setAttribute(child, "name", getName());
		if (hasType()) 
			NodeEx.setAttribute(child, "type", getType().toString());
		if (hasRange()) 
			NodeEx.setAttribute(child, "range", getRange().toString());
		IPVTarget item;
		if (internalHasIDTargetMap())
		{
			Iterator<IPVTarget> iter = internalGetIDTargetMap().iterator();
			while (iter.hasNext())
			{
				item = iter.next();
				item.toXML(child);
			}
		}
		{
			org.w3c.dom.Node subchild = null;
			boolean createPropertiesContainer = false;
			// The properties wrapper is written only when there is at least one property, so no
			// empty element appears; the same holds for desc below. Children always come out in
			// this order: targets, then properties, then desc.
			createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
			if (createPropertiesContainer)
			{
				if (child instanceof org.w3c.dom.Document)
				{
					subchild = ((org.w3c.dom.Document) child).createElementNS("http://www.pure-systems.com/consul/model", "cm:properties");
					child.appendChild(subchild);
				}
				else
					subchild = NodeEx.createChildNode(child, "properties", "http://www.pure-systems.com/consul/model", "cm");
				IPVProperty item1;
				if (internalHasIDPropertyMap())
				{
					Iterator<IPVProperty> iter1 = internalGetIDPropertyMap().iterator();
					while (iter1.hasNext())
					{
						item1 = iter1.next();
						item1.toXML(subchild);
					}
				}
			}
		}
		{
			org.w3c.dom.Node subchild = null;
			boolean createDescsContainer = false;
			createDescsContainer = createDescsContainer || !getDescList().isEmpty();
			if (createDescsContainer)
			{
				if (child instanceof org.w3c.dom.Document)
				{
					subchild = ((org.w3c.dom.Document) child).createElementNS("http://www.pure-systems.com/consul/model", "cm:desc");
					child.appendChild(subchild);
				}
				else
					subchild = NodeEx.createChildNode(child, "desc", "http://www.pure-systems.com/consul/model", "cm");
				IPVDesc item2;
				if (internalHasIDDescMap())
				{
					Iterator<IPVDesc> iter2 = internalGetIDDescMap().iterator();
					while (iter2.hasNext())
					{
						item2 = iter2.next();
						item2.toXML(subchild);
					}
				}
			}
		}
	}
	
	/**
     * Append an xml representation of object to a String buffer
     * 
     * @param buffer String buffer where to write to 
     */
    public void toXMLString(StringBuffer buffer)
    {
        // The cm namespace is declared only when the buffer starts empty, that is, when this
        // relation is the outermost element. Nested inside a parent's output, it relies on the
        // parent's declaration. empty is false after this, so the properties and desc elements
        // below do not declare it again.
        boolean empty = buffer.length() == 0;
        buffer.append("<cm:relation");
        if (empty) 
        {
            buffer.append(" xmlns:cm=\"");
            buffer.append("http://www.pure-systems.com/consul/model");
            buffer.append("\"");
            empty = false;
        }
		if (hasID()) 
		{
			buffer.append(" cm:id=\"");
			buffer.append(getID().toString());
			buffer.append("\"");
		}
		if (hasRestrictionID()) 
		{
			buffer.append(" cm:restriction=\"");
			buffer.append(getRestrictionID().toString());
			buffer.append("\"");
		}
		if (hasName()) 
		{
			buffer.append(" cm:name=\"");
			// Name, type and range are escaped, while ID values are written as they are.
			XMLString.escape(getName(), buffer);
			buffer.append("\"");
		}
		if (hasType()) 
		{
			buffer.append(" cm:type=\"");
			XMLString.escape(getType().toString(), buffer);
			buffer.append("\"");
		}
		if (hasRange()) 
		{
			buffer.append(" cm:range=\"");
			XMLString.escape(getRange().toString(), buffer);
			buffer.append("\"");
		}
		buffer.append(">");
		IPVTarget item;
		if (internalHasIDTargetMap())
		{
			Iterator<IPVTarget> iter = internalGetIDTargetMap().iterator();
			while (iter.hasNext())
			{
				item = iter.next();
				item.toXMLString(buffer);
			}
		}
		{
			boolean createPropertiesContainer = false;
			createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
			if (createPropertiesContainer)
			{
				buffer.append("<cm:properties");
		        if (empty) 
		        {
		            buffer.append(" xmlns:cm=\"");
		            buffer.append("http://www.pure-systems.com/consul/model");
		            buffer.append("\"");
		            empty = false;
		        }
				buffer.append(">");
				IPVProperty item1;
				if (internalHasIDPropertyMap())
				{
					Iterator<IPVProperty> iter1 = internalGetIDPropertyMap().iterator();
					while (iter1.hasNext())
					{
						item1 = iter1.next();
						item1.toXMLString(buffer);
					}
				}
				// Only closing tags end with a newline. For example, one property gives
				// "<cm:relation ...><cm:properties>...</cm:properties>\n</cm:relation>\n".
				buffer.append("</cm:properties>\n");
			}
		}
		{
			boolean createDescsContainer = false;
			createDescsContainer = createDescsContainer || !getDescList().isEmpty();
			if (createDescsContainer)
			{
				buffer.append("<cm:desc");
		        if (empty) 
		        {
		            buffer.append(" xmlns:cm=\"");
		            buffer.append("http://www.pure-systems.com/consul/model");
		            buffer.append("\"");
		            empty = false;
		        }
				buffer.append(">");
				IPVDesc item2;
				if (internalHasIDDescMap())
				{
					Iterator<IPVDesc> iter2 = internalGetIDDescMap().iterator();
					while (iter2.hasNext())
					{
						item2 = iter2.next();
						item2.toXMLString(buffer);
					}
				}
				buffer.append("</cm:desc>\n");
			}
		}
        buffer.append("</cm:relation>\n");
    }

	/**
     * Append an xml representation of object to a String buffer
     * 
     * @param buffer String buffer where to write to 
     * @param encoding encoding to use for strings
     */
    public void toXMLString(StringBuffer buffer, String encoding)
        throws UnsupportedEncodingException
    {
        // The XML declaration carries the given encoding name but is added only when the buffer
        // starts empty.
        boolean empty = buffer.length() == 0;
        if (empty) 
        {
            buffer.append("<?xml version=\"1.0\" encoding=\"");
            buffer.append(encoding);
            buffer.append("\"?>\n");
        }
        buffer.append("<cm:relation");
        if (empty) 
        {
            buffer.append(" xmlns:cm=\"");
            buffer.append("http://www.pure-systems.com/consul/model");
            buffer.append("\"");
            empty = false;
        }
		if (hasID()) 
		{
			buffer.append(" cm:id=\"");
			buffer.append(getID().toString());
			buffer.append("\"");
		}
		if (hasRestrictionID()) 
		{
			buffer.append(" cm:restriction=\"");
			buffer.append(getRestrictionID().toString());
			buffer.append("\"");
		}
		if (hasName()) 
		{
			buffer.append(" cm:name=\"");
			// The value is encoded with the given charset and decoded back with the same
			// charset before escaping. An unknown charset name throws here, after the
			// opening tag and any earlier attributes are already in the buffer.
			XMLString.escape(new String(getName().getBytes(encoding), encoding), buffer);
			buffer.append("\"");
		}
		if (hasType()) 
		{
			buffer.append(" cm:type=\"");
			XMLString.escape(new String(getType().toString().getBytes(encoding), encoding), buffer);
			buffer.append("\"");
		}
		if (hasRange()) 
		{
			buffer.append(" cm:range=\"");
			XMLString.escape(new String(getRange().toString().getBytes(encoding), encoding), buffer);
			buffer.append("\"");
		}
		buffer.append(">");
		IPVTarget item;
		if (internalHasIDTargetMap())
		{
			Iterator<IPVTarget> iter = internalGetIDTargetMap().iterator();
			while (iter.hasNext())
			{
				item = iter.next();
				item.toXMLString(buffer, encoding);

			}
		}
		{
			boolean createPropertiesContainer = false;
			createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
			if (createPropertiesContainer)
			{
				buffer.append("<cm:properties");
		        if (empty) 
		        {
		            buffer.append(" xmlns:cm=\"");
		            buffer.append("http://www.pure-systems.com/consul/model");
		            buffer.append("\"");
		            empty = false;
		        }
				buffer.append(">");
				IPVProperty item1;
				if (internalHasIDPropertyMap())
				{
					Iterator<IPVProperty> iter1 = internalGetIDPropertyMap().iterator();
					while (iter1.hasNext())
					{
						item1 = iter1.next();
						item1.toXMLString(buffer, encoding);

					}
				}
				buffer.append("</cm:properties>\n");
			}
		}
		{
			boolean createDescsContainer = false;
			createDescsContainer = createDescsContainer || !getDescList().isEmpty();
			if (createDescsContainer)
			{
				buffer.append("<cm:desc");
		        if (empty) 
		        {
		            buffer.append(" xmlns:cm=\"");
		            buffer.append("http://www.pure-systems.com/consul/model");
		            buffer.append("\"");
		            empty = false;
		        }
				buffer.append(">");
				IPVDesc item2;
				if (internalHasIDDescMap())
				{
					Iterator<IPVDesc> iter2 = internalGetIDDescMap().iterator();
					while (iter2.hasNext())
					{
						item2 = iter2.next();
						item2.toXMLString(buffer, encoding);

					}
				}
				buffer.append("</cm:desc>\n");
			}
		}
        buffer.append("</cm:relation>\n");
    }

	/**
     * Append an xml representation of object to a Stream
     * 
     * @param stream Stream where to write to 
     */
    public void toXMLStream(OutputStream stream) 
    	throws IOException
    {
        // empty is fixed to false, so stream output never declares the cm namespace and must be
        // written inside an element that does. getBytes() without an argument uses the platform
        // default charset.
        boolean empty = false;
        stream.write("<cm:relation".getBytes());
        if (empty) 
        {
            stream.write(" xmlns:cm=\"".getBytes());
            stream.write("http://www.pure-systems.com/consul/model".getBytes());
            stream.write("\"".getBytes());
            empty = false;
        }
		if (hasID()) 
		{
			stream.write(" cm:id=\"".getBytes());
			stream.write(getID().toString().getBytes());
			stream.write("\"".getBytes());
		}
		if (hasRestrictionID()) 
		{
			stream.write(" cm:restriction=\"".getBytes());
			stream.write(getRestrictionID().toString().getBytes());
			stream.write("\"".getBytes());
		}
		if (hasName()) 
		{
			stream.write(" cm:name=\"".getBytes());
			stream.write(XMLString.escape(getName()).getBytes());
			stream.write("\"".getBytes());
		}
		if (hasType()) 
		{
			stream.write(" cm:type=\"".getBytes());
			stream.write(XMLString.escape(getType().toString()).getBytes());
			stream.write("\"".getBytes());
		}
		if (hasRange()) 
		{
			stream.write(" cm:range=\"".getBytes());
			stream.write(XMLString.escape(getRange().toString()).getBytes());
			stream.write("\"".getBytes());
		}
		stream.write(">".getBytes());
		IPVTarget item;
		if (internalHasIDTargetMap())
		{
			Iterator<IPVTarget> iter = internalGetIDTargetMap().iterator();
			while (iter.hasNext())
			{
				item = iter.next();
				item.toXMLStream(stream);
			}
		}
		{
			boolean createPropertiesContainer = false;
			createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
			if (createPropertiesContainer)
			{
				stream.write("<cm:properties".getBytes());
		        if (empty) 
		        {
		            stream.write(" xmlns:cm=\"".getBytes());
		            stream.write("http://www.pure-systems.com/consul/model".getBytes());
		            stream.write("\"".getBytes());
		            empty = false;
		        }
				stream.write(">".getBytes());
				IPVProperty item1;
				if (internalHasIDPropertyMap())
				{
					Iterator<IPVProperty> iter1 = internalGetIDPropertyMap().iterator();
					while (iter1.hasNext())
					{
						item1 = iter1.next();
						item1.toXMLStream(stream);
					}
				}
				stream.write("</cm:properties>\n".getBytes());
			}
		}
		{
			boolean createDescsContainer = false;
			createDescsContainer = createDescsContainer || !getDescList().isEmpty();
			if (createDescsContainer)
			{
				stream.write("<cm:desc".getBytes());
		        if (empty) 
		        {
		            stream.write(" xmlns:cm=\"".getBytes());
		            stream.write("http://www.pure-systems.com/consul/model".getBytes());
		            stream.write("\"".getBytes());
		            empty = false;
		        }
				stream.write(">".getBytes());
				IPVDesc item2;
				if (internalHasIDDescMap())
				{
					Iterator<IPVDesc> iter2 = internalGetIDDescMap().iterator();
					while (iter2.hasNext())
					{
						item2 = iter2.next();
						item2.toXMLStream(stream);
					}
				}
				stream.write("</cm:desc>\n".getBytes());
			}
		}
        stream.write("</cm:relation>\n".getBytes());
    }

	/**
     * Append an xml representation of object to a Stream
     * 
     * @param stream Stream where to write to 
     * @param encoding encoding to use for strings
     */
	@Override
    public void toXMLStream(OutputStream stream, String encoding)
        throws IOException
    {
        // empty is fixed to false, so no XML declaration or namespace is ever written. An unknown
        // encoding throws UnsupportedEncodingException at the first getBytes(encoding), before
        // anything reaches the stream.
        boolean empty = false;
        if (empty)
        {
            stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
            stream.write(encoding.getBytes(encoding));
            stream.write("\"?>\n".getBytes(encoding));
        }
        stream.write("<cm:relation".getBytes(encoding));
        if (empty) 
        {
            stream.write(" xmlns:cm=\"".getBytes(encoding));
            stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding));
            stream.write("\"".getBytes(encoding));
            empty = false;
        }
		if (hasID()) 
		{
			stream.write(" cm:id=\"".getBytes(encoding));
			stream.write(getID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (hasRestrictionID()) 
		{
			stream.write(" cm:restriction=\"".getBytes(encoding));
			stream.write(getRestrictionID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (hasName()) 
		{
			stream.write(" cm:name=\"".getBytes(encoding));
			stream.write(XMLString.escape(getName()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (hasType()) 
		{
			stream.write(" cm:type=\"".getBytes(encoding));
			stream.write(XMLString.escape(getType().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if (hasRange()) 
		{
			stream.write(" cm:range=\"".getBytes(encoding));
			stream.write(XMLString.escape(getRange().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		stream.write(">".getBytes(encoding));
		IPVTarget item;
		if (internalHasIDTargetMap())
		{
			Iterator<IPVTarget> iter = internalGetIDTargetMap().iterator();
			while (iter.hasNext())
			{
				item = iter.next();
				item.toXMLStream(stream, encoding);

			}
		}
		{
			boolean createPropertiesContainer = false;
			createPropertiesContainer = createPropertiesContainer || !getPropertyList().isEmpty();
			if (createPropertiesContainer)
			{
				stream.write("<cm:properties".getBytes(encoding));
		        if (empty) 
		        {
		            stream.write(" xmlns:cm=\"".getBytes(encoding));
		            stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding));
		            stream.write("\"".getBytes(encoding));
		            empty = false;
		        }
				stream.write(">".getBytes(encoding));
				IPVProperty item1;
				if (internalHasIDPropertyMap())
				{
					Iterator<IPVProperty> iter1 = internalGetIDPropertyMap().iterator();
					while (iter1.hasNext())
					{
						item1 = iter1.next();
						item1.toXMLStream(stream, encoding);

					}
				}
				stream.write("</cm:properties>\n".getBytes(encoding));
			}
		}
		{
			boolean createDescsContainer = false;
			createDescsContainer = createDescsContainer || !getDescList().isEmpty();
			if (createDescsContainer)
			{
				stream.write("<cm:desc".getBytes(encoding));
		        if (empty) 
		        {
		            stream.write(" xmlns:cm=\"".getBytes(encoding));
		            stream.write("http://www.pure-systems.com/consul/model".getBytes(encoding));
		            stream.write("\"".getBytes(encoding));
		            empty = false;
		        }
				stream.write(">".getBytes(encoding));
				IPVDesc item2;
				if (internalHasIDDescMap())
				{
					Iterator<IPVDesc> iter2 = internalGetIDDescMap().iterator();
					while (iter2.hasNext())
					{
						item2 = iter2.next();
						item2.toXMLStream(stream, encoding);

					}
				}
				stream.write("</cm:desc>\n".getBytes(encoding));
			}
		}
        stream.write("</cm:relation>\n".getBytes(encoding));
    }

	/**
     * Initializes object's attributes and children from a DOM node
     * 
     * @param parent DOM object
     */
	public void fromXML(org.w3c.dom.Node parent)
	{
		// The parent container and a snapshot of the current state are taken before clear(). This
		// way refreshRelation() at the end gets the state from before parsing, including the old
		// ID that clear() wipes.
		IPVIdentifiable container = getParentContainer();
		Relation old = getFactory().newRelation(this);
		clear();
		if (parent != null)
		{
			org.w3c.dom.Node node = parent;
			if (parent instanceof org.w3c.dom.Document)
				node = ((org.w3c.dom.Document) parent).getDocumentElement();
			NodeEx parentEx = new NodeEx(node);
			String value = parentEx.getAttribute("id");
			// An empty attribute value is treated as absent, so the field keeps the default that
			// clear() set.
			if (!"".equals(value))
				setID(new ID(value));
			String value1 = parentEx.getAttribute("restriction");
			if (!"".equals(value1))
				setRestrictionID(new ID(value1));
			String value2 = parentEx.getAttribute("name");
			if (!"".equals(value2))
				setName(value2);
			String value3 = parentEx.getAttribute("type");
			if (!"".equals(value3))
				setType(PooledString.pool(value3));
			String value4 = parentEx.getAttribute("range");
			if (!"".equals(value4))
				setRange(PooledString.pool(value4));
			Target object;
			Property object1;
			Desc object2;
			// Children are matched by name: "target" directly under the relation, "property" only
			// inside "properties", "mimedesc" only inside "desc". Any other node, including text
			// between elements, is ignored. Several "properties" or "desc" blocks are merged into
			// one list each.
			for (org.w3c.dom.Node n = parentEx.getNode().getFirstChild(); n != null; n = n.getNextSibling())
			{
				String name = NodeEx.getName(n);
				if (name.equals("target"))
				{
					object = getFactory().newTarget();
					object.fromXML(n);
					// A later target with the same ID replaces the earlier one and moves to the
					// end of the list, as addTarget(IPVTarget) does.
					addTarget(object);
				}
				else
					if (name.equals("properties"))
					{
						NodeEx nEx = new NodeEx(n);
						for (org.w3c.dom.Node propertiesn = nEx.getNode().getFirstChild(); propertiesn != null; propertiesn = propertiesn
								.getNextSibling())
						{
							String propertiesname = NodeEx.getName(propertiesn);
							if (propertiesname.equals("property"))
							{
								object1 = getFactory().newProperty();
								object1.fromXML(propertiesn);
								addProperty(object1);
							}
						}
					}
					else
						if (name.equals("desc"))
						{
							NodeEx nEx = new NodeEx(n);
							for (org.w3c.dom.Node descsn = nEx.getNode().getFirstChild(); descsn != null; descsn = descsn.getNextSibling())
							{
								String descsname = NodeEx.getName(descsn);
								if (descsname.equals("mimedesc"))
								{
									object2 = getFactory().newDesc();
									object2.fromXML(descsn);
									addDesc(object2);
								}
							}
						}
			}
			// A relation read without an id attribute gets a fresh ID. This only happens when a
			// node was given; a null node leaves hasID() false.
			if (!hasID())
				setID(new ID());
		}
		// This runs even when parent is null, so the container is then told about a relation that
		// clear() left without an ID. During construction from XML no parent is set yet, so no
		// notification happens.
		if (container != null && container instanceof Relations)
			((Relations)container).refreshRelation(this, old);
	}
	
}
