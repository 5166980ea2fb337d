/*
 * Holds one process-wide IPersistentStore in a static field; getPersistentStore returns null until
 * setPersistentStore has been called.
 */
package com.ps.consul.eclipse.core.persistent;

public class PersistentStoreFactory
{

	private static IPersistentStore m_Store = null;

	public static void setPersistentStore(IPersistentStore store)
	{
		m_Store = store;
	}

	public static IPersistentStore getPersistentStore()
	{
		return m_Store;
	}
}
