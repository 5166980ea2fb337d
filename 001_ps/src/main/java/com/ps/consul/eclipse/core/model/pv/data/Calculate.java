/*
 * Holds one calculate element of the model: an ID, an optional restriction ID and a type string,
 * plus two ordered child collections of scripts and descs, each keyed by the child's ID string.
 * The child collections are MappedLists created on first write, so they keep insertion order for
 * output and also allow lookups by ID. The add methods register this object as each child's parent
 * container, and the rem methods clear it again. fromXML and fromObject first take a factory
 * snapshot of the current state, then clear and rebuild, and finally pass both to a Property
 * parent through refreshCalculate. The toXML, toXMLString and toXMLStream methods write a
 * calculate element with its attributes, then the scripts in list order, then a desc wrapper
 * around the descs, to a DOM node, a StringBuffer or an OutputStream.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalCalculate;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVScript;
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
 * The overrides below that share a name with InternalCalculate (refreshScript, refreshDesc, clear,
 * reset, refresh, dispose) call the superclass version first and then handle this class's own
 * fields and children.
 */
public class Calculate extends InternalCalculate
{
    // Attributes
    private String m_ID = ID.EMPTY.toString();
    
    /**
     * Null means no restriction, and getRestrictionID then returns ID.EMPTY instead of null.
     */
    private String m_RestrictionID = null;
    
    /**
     * Null means no type, and getType then returns an empty string.
     */
    private String m_Type = null;
    
    // IDScriptMap
    private MappedList<String, IPVScript> m_IDScriptMap = null;
    
    /**
     * Tells a map that was never created apart from an existing but empty one, so read-only
     * callers can check without allocating it.
     */
    private boolean internalHasIDScriptMap()
    {
        if (m_IDScriptMap != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Creates the script map on first use. Writers go through here, while readers test
     * internalHasIDScriptMap first so that a plain query never allocates.
     */
    private MappedList<String, IPVScript> internalGetIDScriptMap()
    {
        if (!internalHasIDScriptMap()) {
            m_IDScriptMap = new MappedList<String, IPVScript>();
        }
        return m_IDScriptMap;
    }
    
    // IDDescMap
    private MappedList<String, IPVDesc> m_IDDescMap = null;
    
    /**
     * Same check as for scripts, applied to the desc map.
     */
    private boolean internalHasIDDescMap()
    {
        if (m_IDDescMap != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Creates the desc map on first use, just as internalGetIDScriptMap does for scripts.
     */
    private MappedList<String, IPVDesc> internalGetIDDescMap()
    {
        if (!internalHasIDDescMap()) {
            m_IDDescMap = new MappedList<String, IPVDesc>();
        }
        return m_IDDescMap;
    }
    
    // Members
    private IPVIdentifiable m_Parent = null;
    
    /**
     * Scratch map for callers, created by getCache and dropped by every reset through clearCache.
     * Both methods that touch it are synchronized on this object.
     */
    private Map<Object, Object> m_Cache = null;
    
    /**
     * Replaces the empty default ID with new ID(), so hasID is true after construction.
     */
    public Calculate()
    {
        setID(new ID());
    }
    
    /**
     * Builds this object from another calculate. Unlike the other constructors, a null source ID
     * is kept as null here rather than replaced with a new ID.
     */
    public Calculate(IPVCalculate copy)
    {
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
        // The type is assigned directly, so it does not go through setType and PooledString.pool.
        m_Type = copy.getType();

        // Each source child is passed through the factory and the result is added with addScript
        // or addDesc. The source's list order is kept and this object becomes the parent of the
        // added children.
        Iterator<IPVScript> scriptIter = copy.getScriptList().iterator();
        while (scriptIter.hasNext()) {
            IPVScript value = scriptIter.next();
            Script item = getFactory().newScript(value);
            addScript(item);
        }
        Iterator<IPVDesc> descIter = copy.getDescList().iterator();
        while (descIter.hasNext()) {
            IPVDesc value = descIter.next();
            Desc item = getFactory().newDesc(value);
            addDesc(item);
        }
    }
    
    /**
     * Null or empty arguments are skipped and their fields keep their defaults. For example, new
     * Calculate(null, r, "x") sets only the restriction and the type, and then the final check
     * gives it new ID().
     */
    public Calculate(ID id, ID restrictionid, String type)
    {
        if (id != null && !id.equals(ID.EMPTY)) {
            setID(id);
        }
        if (restrictionid != null && !restrictionid.equals(ID.EMPTY)) {
            setRestrictionID(restrictionid);
        }
        if (type != null && !type.equals("")) {
            setType(type);
        }
        // m_ID still holds the empty ID string whenever no usable id was passed, so this is the
        // path that assigns a fresh one.
        if (!hasID()) {
            setID(new ID());
        }
    }
    
    /**
     * fromXML runs with no parent container yet, so it makes no refreshCalculate call.
     */
    public Calculate(Node node)
    {
        fromXML(node);
    }
    
    // Attributes
    public ID getID()
    {
        // Builds a new ID from the stored string on every call. It returns null only when m_ID is
        // null, and an ID built from the empty ID string when no ID has been set.
        ID res = null;
        if (m_ID != null) {
            res = new ID(m_ID);
        }
        return res;
    }
    
    /**
     * Returns the previous ID. Passing null stores null, so getID then returns null rather than an
     * empty ID.
     */
    public ID setID(ID value)
    {
        ID ret = getID();
        if (value != null) {
            m_ID = value.toString();
        } else {
            m_ID = null;
        }
        return ret;
    }
    
    /**
     * False both for a null ID and for the stored empty ID string. The serializers use this check
     * to decide whether to write the id attribute.
     */
    protected boolean hasID()
    {
        if (m_ID != null && !m_ID.equals(ID.EMPTY.toString())) {
            return true;
        }
        return false;
    }
    
    public ID getRestrictionID()
    {
        // Never returns null. An unset restriction comes back as ID.EMPTY.
        return m_RestrictionID != null ? new ID(m_RestrictionID) : ID.EMPTY;
    }
    
    /**
     * Returns the previous restriction ID, which is ID.EMPTY if none was set. Passing null clears
     * the restriction.
     */
    public ID setRestrictionID(ID value)
    {
        ID ret = getRestrictionID();
        if (value != null) {
            m_RestrictionID = value.toString();
        } else {
            m_RestrictionID = null;
        }
        return ret;
    }
    
    /**
     * A restriction stored as the empty ID string counts as absent, just like null, so it is never
     * written out.
     */
    public boolean hasRestrictionID()
    {
        if (m_RestrictionID != null && !m_RestrictionID.equals(ID.EMPTY.toString())) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the value held before clearing, or ID.EMPTY if there was none.
     */
    public ID unsetRestrictionID()
    {
        ID ret = getRestrictionID();
        m_RestrictionID = null;
        return ret;
    }
    
    public String getType()
    {
        // Never returns null. An unset type comes back as an empty string.
        return m_Type != null ? m_Type : "";
    }
    
    /**
     * Returns the previous type, which is an empty string if none was set. Non-null values are
     * stored through PooledString.pool, and null clears the type.
     */
    public String setType(String value)
    {
        String ret = getType();
        if (value != null) {
            m_Type = PooledString.pool(value);
        } else {
            m_Type = null;
        }
        return ret;
    }
    
    /**
     * Both null and an empty string count as no type.
     */
    public boolean hasType()
    {
        if (m_Type != null && !m_Type.equals("")) {
            return true;
        }
        return false;
    }
    
    public String unsetType()
    {
        String ret = getType();
        m_Type = null;
        return ret;
    }
    
    // Children
    private void internalAddScript(IPVScript item)
    {
    }
    
    private void internalRemScript(IPVScript item)
    {
    }
    
    /**
     * Syncs the script map after a child script changes. A null item with a non-null old means old
     * is removed. Otherwise the map is adjusted only when the item's ID is not yet a key.
     */
    public void refreshScript(IPVScript item, IPVScript old)
    {
        super.refreshScript(item, old);
        if (item == null) {
            if (old != null) {
                remScript(old);
            }
        } else {
            // Fill id map (if not already done)
            String id = item.getID().toString();
            // When the item's ID is already a key, the map is left unchanged and only the refresh
            // below runs.
            if (!internalGetIDScriptMap().containsKey(id)) {
                // Handles a re-keyed script. For example, if old has ID "a" and item now has ID
                // "b", then "b" is put using "a" as the reference key, and the entry for "a" is
                // removed.
                if (old != null && old.getID() != null && !old.getID().toString().equals(id)) {
                    internalGetIDScriptMap().put(old.getID().toString(), id, item);
                    // remScript looks up the old ID and also clears old's parent container.
                    remScript(old);
                } else {
                    internalGetIDScriptMap().put(id, item);
                }
            }

            // Remove old & Add new
            internalRemScript(old);
            internalAddScript(item);

            // Refresh object
            if (item instanceof BaseIdentifiable) {
                ((BaseIdentifiable)item).refresh();
            }
        }
    }
    
    /**
     * Any entry under the same ID key is removed first, so the new object replaces it instead of
     * sitting beside a duplicate. The item must be a Script, or the cast throws
     * ClassCastException. The same object is returned.
     */
    public Script addScript(IPVScript item)
    {
        String key = item.getID().toString();
        if (internalGetIDScriptMap().containsKey(key)) {
            internalGetIDScriptMap().removeKey(key);
        }
        internalGetIDScriptMap().put(key, item);
        ((Script)item).setParentContainer(this);
        internalAddScript(item);
        return (Script)item;
    }
    
    /**
     * Like the single-argument version, except the entry is placed relative to prev's key through
     * the three-argument put. A null prev passes a null reference key.
     */
    public Script addScript(IPVScript item, IPVScript prev)
    {
        String prevKey = prev != null ? prev.getID().toString() : null;
        String key = item.getID().toString();
    
        if (internalGetIDScriptMap().containsKey(key)) {
            internalGetIDScriptMap().removeKey(key);
        }
        internalGetIDScriptMap().put(prevKey, key, item);
        ((Script)item).setParentContainer(this);
        internalAddScript(item);
        return (Script)item;
    }
    
    /**
     * Changes only the position. The entry is taken out under its ID and put back relative to
     * prev, and parent links are left as they are.
     */
    public void moveScript(IPVScript item, IPVScript prev)
    {
        String prevKey = prev != null ? prev.getID().toString() : null;
        String key = item.getID().toString();
    
        internalGetIDScriptMap().removeKey(key);
        internalGetIDScriptMap().put(prevKey, key, item);
    }
    
    /**
     * Calls moveScript with a null reference, so the position comes from how the three-argument
     * put treats a null reference key.
     */
    public void moveupScript(IPVScript item)
    {
        moveScript(item, null);
    }
    
    /**
     * Returns the object stored under item's ID, or null if the map was never created or has no
     * such key. The item's parent container is cleared in either case.
     */
    public Script remScript(IPVScript item)
    {
        Script tmp = null;
        String id = item.getID().toString();
        if (internalHasIDScriptMap()) {
            tmp = (Script)internalGetIDScriptMap().get(id);
            internalGetIDScriptMap().removeKey(id);
        }
        internalRemScript(item);
        ((Script)item).setParentContainer(null);
        return tmp;
    }
    
    public boolean hasScriptList()
    {
        if (getScriptList().isEmpty()) {
            return false;
        }
        return true;
    }
    
    public List<IPVScript> getScriptList()
    {
        // Returns the internal MappedList itself when one exists, so direct edits through the list
        // skip the parent wiring done by addScript and remScript. Otherwise it returns an
        // immutable empty list.
        List<IPVScript> res = Collections.<IPVScript>emptyList();
        if (internalHasIDScriptMap()) {
            res = internalGetIDScriptMap();
        }
        return res;
    }
    
    public boolean hasScriptWithID(ID value)
    {
        // The condition groups as (map exists && value != null) ? lookup : false, so a null value
        // or a missing map gives false without allocating.
        return internalHasIDScriptMap() && value != null ? internalGetIDScriptMap()
                .containsKey(value.toString()) : false;
    }
    
    public IPVScript getScriptWithID(ID value)
    {
        IPVScript ret = null;
        if (internalHasIDScriptMap() && value != null) {
            ret = internalGetIDScriptMap().get(value.toString());
        }
        return ret;
    }
    
    /**
     * Null when the list is empty. Otherwise it returns the entry that was first in insertion or
     * move order.
     */
    public IPVScript getFirstScript()
    {
        IPVScript item = null;
        if (hasScriptList()) {
            item = getScriptList().get(0);
        }
        return item;
    }

    private void internalAddDesc(IPVDesc item)
    {
    }
    
    private void internalRemDesc(IPVDesc item)
    {
    }
    
    /**
     * Same logic as refreshScript, applied to the desc map, including the re-keying case when old
     * and item have different IDs.
     */
    public void refreshDesc(IPVDesc item, IPVDesc old)
    {
        super.refreshDesc(item, old);
        if (item == null) {
            if (old != null) {
                remDesc(old);
            }
        } else {
            // Fill id map (if not already done)
            String id = item.getID().toString();
            if (!internalGetIDDescMap().containsKey(id)) {
                if (old != null && old.getID() != null && !old.getID().toString().equals(id)) {
                    internalGetIDDescMap().put(old.getID().toString(), id, item);
                    remDesc(old);
                } else {
                    internalGetIDDescMap().put(id, item);
                }
            }

            // Remove old & Add new
            internalRemDesc(old);
            internalAddDesc(item);

            // Refresh object
            if (item instanceof BaseIdentifiable) {
                ((BaseIdentifiable)item).refresh();
            }
        }
    }
    
    /**
     * Replaces any desc with the same ID key and makes this object its parent. The item must be a
     * Desc, or the cast throws ClassCastException.
     */
    public Desc addDesc(IPVDesc item)
    {
        String key = item.getID().toString();
        if (internalGetIDDescMap().containsKey(key)) {
            internalGetIDDescMap().removeKey(key);
        }
        internalGetIDDescMap().put(key, item);
        ((Desc)item).setParentContainer(this);
        internalAddDesc(item);
        return (Desc)item;
    }
    
    /**
     * Puts the desc relative to prev's key. A null prev passes a null reference key to put.
     */
    public Desc addDesc(IPVDesc item, IPVDesc prev)
    {
        String prevKey = prev != null ? prev.getID().toString() : null;
        String key = item.getID().toString();
    
        if (internalGetIDDescMap().containsKey(key)) {
            internalGetIDDescMap().removeKey(key);
        }
        internalGetIDDescMap().put(prevKey, key, item);
        ((Desc)item).setParentContainer(this);
        internalAddDesc(item);
        return (Desc)item;
    }
    
    /**
     * Changes only the position of an existing desc. Parent links are not touched.
     */
    public void moveDesc(IPVDesc item, IPVDesc prev)
    {
        String prevKey = prev != null ? prev.getID().toString() : null;
        String key = item.getID().toString();
    
        internalGetIDDescMap().removeKey(key);
        internalGetIDDescMap().put(prevKey, key, item);
    }
    
    public void moveupDesc(IPVDesc item)
    {
        moveDesc(item, null);
    }
    
    /**
     * Returns the stored desc under item's ID, or null, and always clears the item's parent
     * container.
     */
    public Desc remDesc(IPVDesc item)
    {
        Desc tmp = null;
        String id = item.getID().toString();
        if (internalHasIDDescMap()) {
            tmp = (Desc)internalGetIDDescMap().get(id);
            internalGetIDDescMap().removeKey(id);
        }
        internalRemDesc(item);
        ((Desc)item).setParentContainer(null);
        return tmp;
    }
    
    public boolean hasDescList()
    {
        if (getDescList().isEmpty()) {
            return false;
        }
        return true;
    }
    
    /**
     * Like getScriptList: it returns the live map when one exists, otherwise an immutable empty
     * list.
     */
    public List<IPVDesc> getDescList()
    {
        List<IPVDesc> res = Collections.<IPVDesc>emptyList();
        if (internalHasIDDescMap()) {
            res = internalGetIDDescMap();
        }
        return res;
    }
    
    public boolean hasDescWithID(ID value)
    {
        return internalHasIDDescMap() && value != null ? internalGetIDDescMap()
                .containsKey(value.toString()) : false;
    }
    
    public IPVDesc getDescWithID(ID value)
    {
        IPVDesc ret = null;
        if (internalHasIDDescMap() && value != null) {
            ret = internalGetIDDescMap().get(value.toString());
        }
        return ret;
    }
    
    public IPVDesc getFirstDesc()
    {
        IPVDesc item = null;
        if (hasDescList()) {
            item = getDescList().get(0);
        }
        return item;
    }

    // Members
    public ModelFactory getFactory()
    {
        // Every new child or snapshot is created through the ModelFactory singleton.
        return ModelFactory.getInstance();
    }

    /**
     * Returns the object to an unset state. The ID becomes the empty ID string, not a fresh ID, so
     * callers such as fromXML must assign one themselves.
     */
    protected void clear()
    {
        super.clear();
        // reset runs before the maps are emptied so that the children still present are reset and
        // the cache is dropped.
        reset();
        m_ID = ID.EMPTY.toString();
        m_RestrictionID = null;
        m_Type = null;
        // The maps are emptied but kept, so internalHas... stays true afterwards. The removed
        // children's parent links are not cleared here.
        if (internalHasIDScriptMap()) {
            internalGetIDScriptMap().clear();
        }
        if (internalHasIDDescMap()) {
            internalGetIDDescMap().clear();
        }
    }

    /**
     * Calls reset on each child that is a BaseIdentifiable, then drops the cache.
     */
    public void reset()
    {
        super.reset();
        if (internalHasIDScriptMap()) {
            Iterator<IPVScript> iter = internalGetIDScriptMap().iterator();
            while (iter.hasNext()) {
                IPVIdentifiable item = iter.next();
                if (item != null && item instanceof BaseIdentifiable) {
                    ((BaseIdentifiable)item).reset();
                }
            }
        }
        if (internalHasIDDescMap()) {
            Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
            while (iter.hasNext()) {
                IPVIdentifiable item = iter.next();
                if (item != null && item instanceof BaseIdentifiable) {
                    ((BaseIdentifiable)item).reset();
                }
            }
        }
        // The cache is dropped after the children so that any state built from it before this
        // reset is discarded along with it.
        clearCache();
    }

    /**
     * Passes refresh down to each child that is a BaseIdentifiable, scripts first and then descs.
     */
    public void refresh()
    {
        super.refresh();
        if (internalHasIDScriptMap()) {
            Iterator<IPVScript> iter = internalGetIDScriptMap().iterator();
            while (iter.hasNext()) {
                IPVIdentifiable item = iter.next();
                if (item != null && item instanceof BaseIdentifiable) {
                    ((BaseIdentifiable)item).refresh();
                }
            }
        }
        if (internalHasIDDescMap()) {
            Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
            while (iter.hasNext()) {
                IPVIdentifiable item = iter.next();
                if (item != null && item instanceof BaseIdentifiable) {
                    ((BaseIdentifiable)item).refresh();
                }
            }
        }
    }

    /**
     * Clears fields and children, then drops the parent link, so getModelContainer returns null
     * afterwards.
     */
    public void dispose()
    {
        super.dispose();
        clear();
        m_Parent = null;
    }

    /**
     * Synchronized together with getCache, so a reader can never get a map that is being cleared
     * at that moment.
     */
    private synchronized void clearCache()
    {
        if (m_Cache != null) {
            m_Cache.clear();
            m_Cache = null;
        }
    }

    /**
     * Creates the map when it is absent. After a reset, callers get a new empty map rather than
     * the old entries.
     */
    public synchronized Map<Object, Object> getCache()
    {
        if (m_Cache == null) {
            m_Cache = new HashMap<Object, Object>();
        }
        return m_Cache;
    }

    /**
     * Walks up through the parent chain. A detached calculate returns null.
     */
    public IPVModel getModelContainer()
    {
        IPVModel model = (getParentContainer() != null ? getParentContainer().getModelContainer()
                : null);
        return model;
    }

    public IPVIdentifiable getParentContainer()
    {
        return m_Parent;
    }

    /**
     * Setting the parent triggers refresh, which cascades into all children. This is why addScript
     * and addDesc cause a refresh of the child.
     */
    protected void setParentContainer(IPVIdentifiable parent)
    {
        m_Parent = parent;
        refresh();
    }

    /**
     * Uses the superclass value when it is present. Otherwise it asks the parent, which continues
     * the walk up only through BaseIdentifiable parents.
     */
    public ID getObjectContainerID()
    {
        ID ret = super.getObjectContainerID();
        if (ret == null) {
            IPVIdentifiable parent = getParentContainer();
            if (parent != null && parent instanceof BaseIdentifiable) {
                ret = ((BaseIdentifiable)parent).getObjectContainerID();
            }
        }
        return ret;
    }

    /**
     * Reloads this object from another identifiable. The ID is taken from any object, while
     * restriction, type and children are copied only when the source is an IPVCalculate.
     */
    public void fromObject(IPVIdentifiable object)
    {
        IPVIdentifiable container = getParentContainer();
        // The snapshot must be taken before clear, because it is the old state that is handed to
        // the parent Property.
        Calculate old = getFactory().newCalculate(this);
        clear();
        // A source with a null ID leaves m_ID null, and no fresh ID is generated here.
        if (object.getID() != null) {
            m_ID = object.getID().toString();
        } else {
            m_ID = null;
        }

        // For a source that is not a calculate, the object keeps only the copied ID, and the
        // Property parent is not notified.
        if (object instanceof IPVCalculate) {

            IPVCalculate copy = (IPVCalculate)object;
            
            if (copy.getRestrictionID() != null) {
                m_RestrictionID = copy.getRestrictionID().toString();
            } else {
                m_RestrictionID = null;
            }
            
            m_Type = copy.getType();

            Iterator<IPVScript> scriptIter = copy.getScriptList().iterator();
            while (scriptIter.hasNext()) {
                IPVScript value = scriptIter.next();
                Script item = getFactory().newScript(value);
                addScript(item);
            }
            Iterator<IPVDesc> descIter = copy.getDescList().iterator();
            while (descIter.hasNext()) {
                IPVDesc value = descIter.next();
                Desc item = getFactory().newDesc(value);
                addDesc(item);
            }

            // Lets a Property parent compare the old snapshot with the rebuilt state.
            if (container != null && container instanceof Property) {
                ((Property)container).refreshCalculate(this, old);
            }
        }
    }

    /**
     * Writes the element into a DOM tree. At a Document it creates the root element with the
     * prefixed name, and at any other node it uses NodeEx.createChildNode. Attributes are written
     * only when their has... check is true.
     */
    public void toXML(Node parent)
    {
        Node child = null;
        // A Document cannot have attributes or child elements of its own, so the element must be
        // created and appended as its root.
        if (parent instanceof Document) {
            child = ((Document)parent).createElementNS(
                    "http://www.pure-systems.com/consul/model", "cm:calculate");
            parent.appendChild(child);
        } else {
            child = NodeEx.createChildNode(parent, "calculate",
                    "http://www.pure-systems.com/consul/model", "cm");
        }
        if (hasID()) {
            NodeEx.setAttribute(child, "id", getID().toString());
        }
        if (hasRestrictionID()) {
            NodeEx.setAttribute(child, "restriction", getRestrictionID().toString());
        }
        if (hasType()) {
            NodeEx.setAttribute(child, "type", getType().toString());
        }
        if (internalHasIDScriptMap()) {
            Iterator<IPVScript> iter = internalGetIDScriptMap().iterator();
            while (iter.hasNext()) {
                IPVScript item = iter.next();
                item.toXML(child);
            }
        }
        // The desc wrapper element is created only when at least one desc exists. getDescList
        // returns an empty list when the map was never created.
        boolean createDescsContainer = false;
        createDescsContainer = createDescsContainer || !getDescList().isEmpty();
        if (createDescsContainer) {
            Node subchild = null;
            if (child instanceof Document) {
                subchild = ((Document)child).createElementNS(
                        "http://www.pure-systems.com/consul/model", "cm:desc");
                child.appendChild(subchild);
            } else {
                subchild = NodeEx.createChildNode(child, "desc",
                        "http://www.pure-systems.com/consul/model", "cm");
            }
            if (internalHasIDDescMap()) {
                Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
                while (iter.hasNext()) {
                    IPVDesc item = iter.next();
                    item.toXML(subchild);
                }
            }
        }
    }

    /**
     * The namespace declaration is written only when the buffer starts empty, which means this
     * element is the top of the output. When a parent writes into a non-empty buffer, the
     * declaration is left to that parent.
     */
    public void toXMLString(StringBuffer buffer)
    {
        // For example, with an empty buffer and an ID set, the output opens with <cm:calculate,
        // then the xmlns:cm declaration, then cm:id="…".
        boolean empty = buffer.length() == 0;
        buffer.append("<cm:calculate");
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
        if (hasType()) {
            buffer.append(" cm:type=\"");
            // Only the type is XML-escaped. ID strings are appended as they are.
            com.ps.xml.XMLString.escape(getType().toString(), buffer);
            buffer.append("\"");
        }
        buffer.append(">");
        if (internalHasIDScriptMap()) {
            Iterator<IPVScript> iter = internalGetIDScriptMap().iterator();
            while (iter.hasNext()) {
                IPVScript item = iter.next();
                item.toXMLString(buffer);
            }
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
                Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
                while (iter.hasNext()) {
                    IPVDesc item = iter.next();
                    item.toXMLString(buffer);
                }
            }
            buffer.append("</cm:desc>\n");
        }
        buffer.append("</cm:calculate>\n");
    }

    /**
     * When the buffer starts empty, it adds an XML declaration naming the given encoding. The
     * encoding is not applied to this buffer's text. It is only written into that declaration and
     * passed on to the children.
     */
    public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException
    {
        boolean empty = buffer.length() == 0;
        if (empty) {
            buffer.append("<?xml version=\"1.0\" encoding=\"");
            buffer.append(encoding);
            buffer.append("\"?>\n");
        }
        buffer.append("<cm:calculate");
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
        if (hasType()) {
            buffer.append(" cm:type=\"");
            com.ps.xml.XMLString.escape(getType().toString(), buffer);
            buffer.append("\"");
        }
        buffer.append(">");
        if (internalHasIDScriptMap()) {
            Iterator<IPVScript> iter = internalGetIDScriptMap().iterator();
            while (iter.hasNext()) {
                IPVScript item = iter.next();
                item.toXMLString(buffer, encoding);
            }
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
                Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
                while (iter.hasNext()) {
                    IPVDesc item = iter.next();
                    item.toXMLString(buffer, encoding);
                }
            }
            buffer.append("</cm:desc>\n");
        }
        buffer.append("</cm:calculate>\n");
    }

    /**
     * String.getBytes() with no argument encodes using the platform default charset.
     */
    public void toXMLStream(OutputStream stream) throws IOException
    {
        boolean empty = false;
        // The attributes, the scripts and the desc wrapper follow the same order as in
        // toXMLString.
        stream.write("<cm:calculate".getBytes());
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
        if (hasType()) {
            stream.write(" cm:type=\"".getBytes());
            stream.write(com.ps.xml.XMLString.escape(getType().toString()).getBytes());
            stream.write("\"".getBytes());
        }
        stream.write(">".getBytes());
        if (internalHasIDScriptMap()) {
            Iterator<IPVScript> iter = internalGetIDScriptMap().iterator();
            while (iter.hasNext()) {
                IPVScript item = iter.next();
                item.toXMLStream(stream);
            }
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
                Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
                while (iter.hasNext()) {
                    IPVDesc item = iter.next();
                    item.toXMLStream(stream);
                }
            }
            stream.write("</cm:desc>\n".getBytes());
        }
        stream.write("</cm:calculate>\n".getBytes());
    }

    /**
     * Every fragment is encoded with the given charset name. An unknown name makes getBytes throw
     * UnsupportedEncodingException, which is an IOException.
     */
    public void toXMLStream(OutputStream stream, String encoding) throws IOException
    {
        boolean empty = false;
        if (empty) {
            stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
            stream.write(encoding.getBytes(encoding));
            stream.write("\"?>\n".getBytes(encoding));
        }
        stream.write("<cm:calculate".getBytes(encoding));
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
        if (hasType()) {
            stream.write(" cm:type=\"".getBytes(encoding));
            stream.write(com.ps.xml.XMLString.escape(getType().toString()).getBytes(encoding));
            stream.write("\"".getBytes(encoding));
        }
        stream.write(">".getBytes(encoding));
        if (internalHasIDScriptMap()) {
            Iterator<IPVScript> iter = internalGetIDScriptMap().iterator();
            while (iter.hasNext()) {
                IPVScript item = iter.next();
                item.toXMLStream(stream, encoding);
            }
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
                Iterator<IPVDesc> iter = internalGetIDDescMap().iterator();
                while (iter.hasNext()) {
                    IPVDesc item = iter.next();
                    item.toXMLStream(stream, encoding);
                }
            }
            stream.write("</cm:desc>\n".getBytes(encoding));
        }
        stream.write("</cm:calculate>\n".getBytes(encoding));
    }

    /**
     * Replaces all state with the content of the element. Attributes that are missing or empty are
     * skipped. With a null node the object is only cleared, so its ID stays the empty ID string.
     */
    public void fromXML(Node parent)
    {
        // The parent and the snapshot are taken before clear, so the Property can be told what the
        // object held before the parse.
        IPVIdentifiable container = getParentContainer();
        Calculate old = getFactory().newCalculate(this);
        clear();
        if (parent != null) {
            Node node = parent;
            // Given a whole Document, parsing starts at its root element.
            if (parent instanceof Document) {
                node = ((Document)parent).getDocumentElement();
            }
            NodeEx parentEx = new NodeEx(node);
            String value = parentEx.getAttribute("id");
            // An empty attribute value is treated as absent, which leaves the defaults that clear
            // set.
            if (!"".equals(value)) {
                setID(new ID(value));
            }
            String restrictionValue = parentEx.getAttribute("restriction");
            if (!"".equals(restrictionValue)) {
                setRestrictionID(new ID(restrictionValue));
            }
            String typeValue = parentEx.getAttribute("type");
            if (!"".equals(typeValue)) {
                setType(PooledString.pool(typeValue));
            }
            // Only direct children named script or desc are used. Any other element or node is
            // skipped.
            for (Node n = parentEx.getNode().getFirstChild(); n != null; n = n.getNextSibling()) {
                String nName = NodeEx.getName(n);

                if (nName.equals("script")) {
                    Script object = getFactory().newScript();
                    object.fromXML(n);
                    addScript(object);
                } else if (nName.equals("desc")) {
                    // Desc entries sit one level lower, as mimedesc elements inside a desc
                    // wrapper. This is the inverse of the wrapper that the serializers write.
                    NodeEx nEx = new NodeEx(n);
                    for (Node descsn = nEx.getNode().getFirstChild(); descsn != null; descsn = descsn
                            .getNextSibling()) {
                        String descsnName = NodeEx.getName(descsn);

                        if (descsnName.equals("mimedesc")) {
                            Desc object = getFactory().newDesc();
                            object.fromXML(descsn);
                            addDesc(object);
                        }
                    }
                }
            }
            // A missing or empty id attribute leads to a fresh ID, so a parsed calculate always
            // has one when a node was given.
            if (!hasID()) {
                setID(new ID());
            }
        }

        // The notification runs even when the node was null, so the Property parent also sees the
        // cleared state.
        if (container != null && container instanceof Property) {
            ((Property)container).refreshCalculate(this, old);
        }
    }
}
