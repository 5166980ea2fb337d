/*
 * Tracks pending added, changed and deleted objects in three ID-keyed ObjectSets. Add and change
 * only record an object; delete also drops any pending change for it. Lookups that merge the sets
 * prefer the changed entry, and clear resets all three.
 */
package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.xml.ID;

/**
 * Set of operations. Providing access to the three sub-sets:<br>
 * <li> Added objects
 * <li> Changed objects
 * <li> Deleted objects
 *
 */


public class OperationSet
{
    private ObjectSet m_Added     = new ObjectSet();

    private ObjectSet m_Changed   = new ObjectSet();

    private ObjectSet m_Deleted   = new ObjectSet();

    public OperationSet()
    {
    }

    
    public void add(IPVIdentifiable obj)
    {
        m_Added.add(obj);
    }
 
    public void delete(IPVIdentifiable obj)
    {
        m_Deleted.add(obj);
        // Removing the change keeps an object from being both changed and deleted; any entry in
        // the added set is left in place.
        m_Changed.rem(obj);
    }
    
    public void change(IPVIdentifiable obj)
    {
        m_Changed.add(obj);
    }
    
    public boolean isAdded(IPVIdentifiable obj)
    {
        return m_Added.has(obj);
    }
    
    public boolean isDeleted(IPVIdentifiable obj)
    {
        return m_Deleted.has(obj);
    }
    
    public boolean isChanged(IPVIdentifiable obj)
    {
        return m_Changed.has(obj);
    }

    public boolean isChangedOrAdded(IPVIdentifiable obj)
    {
        if(isChanged(obj) || isAdded(obj)) 
            return true;
        return false;
    }
    
    
    public IPVIdentifiable getChangedOrAdded(ID eid)
    {
        // If an ID is in both sets, the changed entry wins; the result is null only when neither
        // set holds the ID.
        IPVIdentifiable res = m_Changed.get(eid);
        if(res == null)
            res = m_Added.get(eid);
        return res;
    }
    
    /**
     * These getters return the live internal sets, not copies, so edits through them change this
     * OperationSet.
     */
    public ObjectSet getAddedSet()
    {
        return m_Added;
    }
    
    public ObjectSet getChangedSet()
    {
    	return m_Changed;
    }
    
    public ObjectSet getDeleteSet()
    {
        return m_Deleted;
    }


    public void clear()
    {
        m_Added.clear();
        m_Deleted.clear();
        m_Changed.clear();
    }
    
}
