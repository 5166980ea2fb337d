package com.ps.object;

/**
 * Counting semaphore. A release that comes before the acquire is kept as a
 * permit. A thread waiting in acquire is marked in the SemaphoreBlockedList
 * for as long as it waits.
 */
public class Semaphore
{
    private int m_Counter;

    public Semaphore( )
    {
        this( 0 );
    }

    public Semaphore( int counter )
    {
        m_Counter = counter;
    }

    /**
     * Blocks until a permit is there and takes it, or until the thread is
     * interrupted, in which case it returns without a permit and with the
     * interrupt flag set.
     */
    public synchronized void acquire( )
    {
        Thread current = Thread.currentThread( );
        SemaphoreBlockedList.getInstance( ).blockThread( current );
        try
        {
            while ( m_Counter <= 0 )
            {
                try
                {
                    wait( );
                }
                catch ( InterruptedException e )
                {
                    // Leaves without a permit; the interrupt flag tells the caller.
                    current.interrupt( );
                    return;
                }
            }
            m_Counter--;
        }
        finally
        {
            SemaphoreBlockedList.getInstance( ).unblockThread( current );
        }
    }

    /**
     * Adds one permit and wakes one waiting thread.
     */
    public synchronized void release( )
    {
        m_Counter++;
        notify( );
    }
}
