/*
 * Holds zero or one entry in two plain fields and switches to a backing HashMap when a second
 * distinct key arrives, so the single-entry case needs no hash table. There are three states:
 * empty (all fields null), single (key and value fields set) and map (m_Map set). convert moves
 * the single entry into the map, and the map then stays in use until clear(), even if removals
 * shrink it. Every read method checks the single state first and falls back to the map.
 */
package com.ps.object;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Use with care - only speed optimized for one element.
 * This class can contain only one entry, zero or many.
 */
public class SingletonMap<K, V> implements Map<K, V>
{
    /**
     * Read-only entry that entrySet() hands out in the single state; setValue throws, so no change
     * can be made through it.
     */
    private static class SingletonEntry<K,V> implements Entry<K,V>
    {
        private K m_Key = null;
        private V m_Object = null;

        public SingletonEntry(K key, V object)
        {
            m_Key = key;
            m_Object = object;
        }

        public K getKey()
        {
            return m_Key;
        }

        public V getValue()
        {
            return m_Object;
        }

        public V setValue(V value)
        {
            throw new UnsupportedOperationException();
        }

    }

    /**
     * Storage for the single state; it counts as an entry only while both this value and m_Key are
     * non-null, as isObject() checks.
     */
    private V m_Object = null;
    private K m_Key = null;
    private Map<K, V> m_Map = null;

    private boolean isMap()
    {
        if (m_Map != null)
        {
            return true;
        }
        return false;
    }

    private boolean isObject()
    {
        if (m_Object != null && m_Key != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Precondition: the map is in the single state, which both callers check first. The entry is
     * copied into a new HashMap and the fields are cleared, so isObject() turns false and isMap()
     * turns true.
     */
    private void convert()
    {
        m_Map = new HashMap<K, V>();
        m_Map.put(m_Key, m_Object);
        m_Key = null;
        m_Object = null;
    }

    /**
     * (non-Javadoc)
     * @see java.util.Map#size()
     */
    public int size()
    {
        int size = isObject() ? 1 : (isMap() ? m_Map.size() : 0);
        return size;
    }

    /**
     * (non-Javadoc)
     * @see java.util.Map#clear()
     */
    public void clear()
    {
        m_Object = null;
        m_Key = null;
        m_Map = null;
    }

    /**
     * (non-Javadoc)
     * @see java.util.Map#isEmpty()
     */
    public boolean isEmpty()
    {
        if (isObject() || (isMap() && !m_Map.isEmpty()))
        {
            return false;
        }
        return true;
    }

    /**
     * (non-Javadoc)
     * @see java.util.Map#containsKey(java.lang.Object)
     */
    public boolean containsKey(Object key)
    {
        // In the map state the HashMap's answer replaces this field comparison; in the empty state
        // m_Key is null, so the comparison gives false.
        boolean ret = key != null && key.equals(m_Key);
        if (isMap())
        {
            ret = m_Map.containsKey(key);
        }
        return ret;
    }

    /**
     * (non-Javadoc)
     * @see java.util.Map#containsValue(java.lang.Object)
     */
    public boolean containsValue(Object value)
    {
        boolean ret = value != null && value.equals(m_Object);
        if (isMap())
        {
            ret = m_Map.containsValue(value);
        }
        return ret;
    }

    /**
     * (non-Javadoc)
     * @see java.util.Map#values()
     */
    public Collection<V> values()
    {
        // In the single state a fresh HashSet copy is returned, so changes to it do not reach this
        // map; in the map state the HashMap's live view is returned, as keySet() and entrySet()
        // also do.
        Collection<V> values = new HashSet<V>();
        if (isObject())
        {
            values.add(m_Object);
        }
        else if (isMap())
        {
            values = m_Map.values();
        }
        return values;
    }

    /**
     * (non-Javadoc)
     * @see java.util.Map#putAll(java.util.Map)
     */
    public void putAll(Map<? extends K, ? extends V> map)
    {
        // Every path ends in the map state, even for an empty argument; the single entry is moved
        // over first so that it is kept.
        if (isObject())
        {
            convert();
            m_Map.putAll(map);
        }
        else if (isMap())
        {
            m_Map.putAll(map);
        }
        else
        {
            m_Map = new HashMap<K, V>();
            m_Map.putAll(map);
        }
    }

    /**
     * (non-Javadoc)
     * @see java.util.Map#entrySet()
     */
    public Set<Entry<K, V>> entrySet()
    {
        Set<Entry<K, V>> entries = new HashSet<Entry<K, V>>();
        if (isObject())
        {
            entries.add(new SingletonEntry<K,V>(m_Key, m_Object));
        }
        else if (isMap())
        {
            entries = m_Map.entrySet();
        }
        return entries;
    }

    /**
     * (non-Javadoc)
     * @see java.util.Map#keySet()
     */
    public Set<K> keySet()
    {
        Set<K> keys = new HashSet<K>();
        if (isObject())
        {
            keys.add(m_Key);
        }
        else if (isMap())
        {
            keys = m_Map.keySet();
        }
        return keys;
    }

    /**
     * (non-Javadoc)
     * @see java.util.Map#get(java.lang.Object)
     */
    public V get(Object key)
    {
        V ret = null;
        // In the single state a null key never matches, because m_Key.equals(null) is false; a key
        // that differs with no map present gives null.
        if (isObject() && m_Key.equals(key))
        {
            ret = m_Object;
        }
        else if (isMap())
        {
            ret = m_Map.get(key);
        }
        return ret;
    }

    /**
     * (non-Javadoc)
     * @see java.util.Map#remove(java.lang.Object)
     */
    public V remove(Object key)
    {
        V ret = null;
        // Removing the single entry returns the map to the empty state, so the next put uses the
        // fields again.
        if (isObject() && m_Key.equals(key))
        {
            ret = m_Object;
            m_Object = null;
            m_Key = null;
        }
        else if (isMap())
        {
            ret = m_Map.remove(key);
        }
        return ret;
    }

    /**
     * (non-Javadoc)
     * @see java.util.Map#put(java.lang.Object, java.lang.Object)
     */
    public V put(K key, V value)
    {
        V ret = null;
        // Returns the previous value or null. Example: on an empty map, put("a", 1) fills the
        // fields and returns null; put("a", 2) returns 1; put("b", 3) converts to a HashMap
        // holding a=2 and b=3 and returns null.
        if (!isObject() && !isMap())
        {
            m_Key = key;
            m_Object = value;
        }
        else if (isObject() && m_Key.equals(key))
        {
            ret = m_Object;
            m_Object = value;
        }
        else if (isObject())
        {
            convert();
            ret = m_Map.put(key, value);
        }
        else
        {
            ret = m_Map.put(key, value);
        }
        return ret;
    }

}
