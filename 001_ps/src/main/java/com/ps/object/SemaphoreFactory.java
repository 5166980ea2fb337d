/*
 * Creates Semaphore objects, either with the default constructor or with a given counter value.
 */
package com.ps.object;

public class SemaphoreFactory
{
    public static Semaphore createSemaphore( )
    {
        return new Semaphore( );
    }

    public static Semaphore createSemaphore( int counter )
    {
        return new Semaphore( counter );
    }
}
