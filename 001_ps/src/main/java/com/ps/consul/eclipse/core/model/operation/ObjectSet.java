/*
 * Stores identifiable objects in a hash map keyed by their ID, so each ID holds at most one
 * object. Lookups, membership tests and removals accept either an ID or an object whose ID is
 * used.
 */
package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.xml.ID;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Interface to a set of objects.
 *
 */


public class ObjectSet
{
    /** The internal map. */
    private final Map<ID, IPVIdentifiable>    m_Map = new HashMap<ID, IPVIdentifiable>();

    public ObjectSet()
    {
    }
    
    public void add(IPVIdentifiable e)
    {
        // A later add with an equal ID replaces the earlier entry; a null argument throws when its
        // ID is read.
        m_Map.put(e.getID(), e);
    }
    
    public IPVIdentifiable get(ID id)
    {
        return m_Map.get(id);
    }

    public IPVIdentifiable get(IPVIdentifiable e)
    {
        return m_Map.get(e.getID());
    }


    public boolean has(ID id)
    {
        return m_Map.containsKey(id);
    }
    
    public boolean has(IPVIdentifiable e)
    {
        return m_Map.containsKey(e.getID());
    }
    
    public void rem(ID id)
    {
        m_Map.remove(id);
    }
    
    public void rem(IPVIdentifiable e)
    {
        m_Map.remove(e.getID());
    }
    
    public Set<IPVIdentifiable> values()
    {
        // This is a new copy of the values, so callers may remove entries from this set while
        // iterating it, as prepareToChange does.
        return new HashSet<IPVIdentifiable>(m_Map.values());
    }
    
    public void clear()
    {
        m_Map.clear();
    }
}
