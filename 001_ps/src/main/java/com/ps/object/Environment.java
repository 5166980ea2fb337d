package com.ps.object;

/**
 * Tells which operating system the program runs on.
 */
public class Environment
{
    private static final String OS_NAME =
        System.getProperty( "os.name", "" ).toLowerCase( ); //$NON-NLS-1$ //$NON-NLS-2$

    public static boolean isLinux( )
    {
        return OS_NAME.startsWith( "linux" ); //$NON-NLS-1$
    }

    public static boolean isMacOSX( )
    {
        return OS_NAME.startsWith( "mac os x" ); //$NON-NLS-1$
    }
}
