/*
 * Keeps one shared set of Thread objects that callers mark and unmark as blocked. Every access
 * goes through synchronized methods on the single instance returned by getInstance.
 */
package com.ps.object;

import java.util.HashSet;

public class SemaphoreBlockedList
{
    static SemaphoreBlockedList m_Instance = new SemaphoreBlockedList( );
    static HashSet<Thread>      m_BlockedSet = new HashSet<Thread>( );

    public static SemaphoreBlockedList getInstance( )
    {
        return m_Instance;
    }

    public synchronized void blockThread( Thread t )
    {
        m_BlockedSet.add( t );
    }

    public synchronized void unblockThread( Thread t )
    {
        m_BlockedSet.remove( t );
    }

    public synchronized boolean isThreadBlocked( Thread t )
    {
        return m_BlockedSet.contains( t );
    }
}
