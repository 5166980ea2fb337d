/*
 * Map whose entries expire a set time after they are stored: each value is wrapped with an
 * absolute expiry time. Expired entries are dropped lazily, only when get finds them, and put also
 * triggers this because it calls get. size and isEmpty still count stale entries that have not
 * been looked up. Only get, put, remove, size, isEmpty and clear work; every other Map method
 * throws UnsupportedOperationException.
 */
package com.ps.object;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TimedMap<K, V> implements Map<K, V>
{
    class MapEntry
    {
        public V m_Obj;

        public long m_Stamp;

        public MapEntry(V o, long time)
        {
            m_Obj = o;

            // Stores the expiry instant, not the duration. Example: a time of 5000 stored at clock
            // 1000 gives 6000. get at 6000 still returns the value because the check is strictly
            // greater, and get at 6001 removes it.
            m_Stamp = System.currentTimeMillis() + time;
        }
    }

    private final long m_TimeOut;

    private final HashMap<K, MapEntry> m_HashMap = new HashMap<K, MapEntry>();


    public TimedMap(long timeout)
    {
        m_TimeOut = timeout;
    }

    /* (non-Javadoc)
     * @see java.util.Map#size()
     */
    public int size()
    {
        return m_HashMap.size();
    }


    /* (non-Javadoc)
     * @see java.util.Map#clear()
     */
    public void clear()
    {
        m_HashMap.clear();
    }


    /* (non-Javadoc)
     * @see java.util.Map#isEmpty()
     */
    public boolean isEmpty()
    {
        return m_HashMap.isEmpty();
    }

    /* (non-Javadoc)
     * @see java.util.Map#containsKey(java.lang.Object)
     */
    public boolean containsKey(Object key)
    {
        throw new UnsupportedOperationException();
    }


    /* (non-Javadoc)
     * @see java.util.Map#containsValue(java.lang.Object)
     */
    public boolean containsValue(Object value)
    {
        throw new UnsupportedOperationException();
    }


    /* (non-Javadoc)
     * @see java.util.Map#values()
     */
    public Collection<V> values()
    {
        throw new UnsupportedOperationException();
    }


    /* (non-Javadoc)
     * @see java.util.Map#putAll(java.util.Map)
     */
    public void putAll(Map<? extends K, ? extends V> map)
    {
        throw new UnsupportedOperationException();
    }


    /* (non-Javadoc)
     * @see java.util.Map#entrySet()
     */
    public Set<java.util.Map.Entry<K, V>> entrySet()
    {
        throw new UnsupportedOperationException();
    }


    /* (non-Javadoc)
     * @see java.util.Map#keySet()
     */
    public Set<K> keySet()
    {
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     * @see java.util.Map#get(java.lang.Object)
     */
    public V get(Object key)
    {
        V res = null;
        MapEntry me = m_HashMap.get(key);
        if (me != null)
        {
            long now = System.currentTimeMillis();
            if (now > me.m_Stamp)
            {
                m_HashMap.remove(key);
            }
            else
            {
                res = me.m_Obj;
            }
        }
        return res;
    }

    /* (non-Javadoc)
     * @see java.util.Map#remove(java.lang.Object)
     */
    public V remove(Object key)
    {
        // Returns the stored value even if it has already expired, because no time check is made
        // here.
        MapEntry me = m_HashMap.remove(key);
        return me != null ? me.m_Obj : null;
    }

    /* (non-Javadoc)
     * @see java.util.Map#put(java.lang.Object, java.lang.Object)
     */
    public V put(K key, V value)
    {
        // Calling get first means the old value is returned only if it has not expired, and an
        // expired entry is purged. The new entry then gets a fresh expiry from m_TimeOut.
        V res = get(key);
        MapEntry me = new MapEntry(value, m_TimeOut);
        m_HashMap.put(key, me);
        return res;
    }

    public V put(K key, V value, long timeout)
    {
        // Same as put(key, value) but with a per-entry lifetime in milliseconds instead of the
        // map's default.
        V res = get(key);
        MapEntry me = new MapEntry(value, timeout);
        m_HashMap.put(key, me);
        return res;
    }
}
