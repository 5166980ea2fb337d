package com.ps.consul.eclipse.core.persistent;

import org.eclipse.core.runtime.CoreException;

/**
 * This interface abstracts from the core infrastructure. ConsulEclipse client stores persistent data.
 */
public interface IPersistentStore
{
	/**
	 * Values are keyed by the uri, klass and key triple together.
	 */
	public void setPersistentProperty(String uri, String klass, String key, String value) throws CoreException;
	/**
	 * Reads the value stored under the same triple.
	 */
	public String getPersistentProperty(String uri, String klass, String key) throws CoreException;
}
