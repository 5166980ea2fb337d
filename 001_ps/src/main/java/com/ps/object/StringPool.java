/*
 * Interns strings in a per-instance map so that equal strings resolve to the first instance seen.
 * The constructor seeds the map with the empty string, copy merges in another pool's entries, and
 * free empties the map, seed included.
 */
package com.ps.object;

import java.util.HashMap;
import java.util.Map;

/**
 * Utility class to pool strings.
 */
public class StringPool
{
    private Map<String, String> m_Strings = null;

    public StringPool()
    {
        m_Strings = new HashMap<String, String>();
        m_Strings.put("", "");
    }

    public StringPool(StringPool pool)
    {
        this();
        copy(pool);
    }

    protected void copy(StringPool pool)
    {
        if (pool != null)
        {
            m_Strings.putAll(pool.m_Strings);
        }
    }

    public synchronized String pooling(String s)
    {
        // A null string is returned unchanged and never stored.
        String res = s;
        if (s != null)
        {
            if (m_Strings.containsKey(s))
            {
                res = m_Strings.get(s);
            }
            else
            {
                m_Strings.put(s, s);
            }
        }
        return res;
    }

    public synchronized void free()
    {
        m_Strings.clear();
    }
}
