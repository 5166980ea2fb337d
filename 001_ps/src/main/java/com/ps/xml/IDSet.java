package com.ps.xml;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A set of IDs.
 * The set is wrapping a Vector.
 */
public class IDSet extends Vector<ID>
{
    private static final long serialVersionUID = -2497456066358017750L;

    /**
    * Create a new empty IntegraID Set
    */
    public IDSet()
    {
        super();
    }

    /**
     * Create a new IntegraID Set.
     * The set is filled with the given list of IDs.
     * 
     * @param idlist A String containing a list of IntegraIDs separated by spaces
     */
    public IDSet(String idlist)
    {
        super();
        fromString(idlist);
    }

    /**
     * Duplicates are rejected by a linear contains() scan using ID.equals, so each add is O(n).
     * Only this method is overridden; other Vector insertion methods skip the check.
     */
    @Override
    public boolean add(ID id)
    {
        boolean res = false;
        if (!contains(id))
        {
            res = super.add(id);
        }
        return res;
    }

    /**
     * Remove an ID from this set.
     * 
     * @param id ID that should be removed
     */
    public void rem(ID id)
    {
        // Removes the first element equal to id, if there is one.
        remove(id);
    }

    /**
     * Create the set from a string of IntegraIDs
     * 
     * @param idlist string of IntegraIDs separated by spaces
     */
    public void fromString(String idlist)
    {
        // IDs are split on whitespace, and repeated IDs are dropped by add(). A null list throws
        // NullPointerException.
        StringTokenizer st = new StringTokenizer(idlist);
        while (st.hasMoreTokens())
        {
            add(new ID(st.nextToken()));
        }
    }

    /**
     * Convert the set to a string representation for static storage.
     * 
     * @return String representation of the set
     */
    @Override
    public String toString()
    {
        // Every ID is followed by a space, so a non-empty set ends with one. fromString ignores
        // it, so the text round-trips; an empty set gives "".
        StringBuffer res = new StringBuffer();
        Iterator<ID> idx = iterator();
        while (idx.hasNext())
        {
            ID id = idx.next();
            res.append(id.toString());
            res.append(" ");
        }
        return res.toString();
    }
    
}
