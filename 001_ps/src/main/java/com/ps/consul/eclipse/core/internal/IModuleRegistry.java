package com.ps.consul.eclipse.core.internal;

import java.util.Calendar;

import org.eclipse.core.runtime.CoreException;

/**
 * This class is the central registry where all known
 * transactive modules register and deregister
 */
public interface IModuleRegistry {
	/**
	 * Register a module in the registry
	 * @param moduleName a name that identifies the module. This name should not contain
	 * white space characters
	 * @throws CoreException
	 * @return true if the module could be registered
	 */
	public boolean register(String moduleName) throws CoreException;
	
	/**
	 * Remove the module from the registry
	 * @param moduleName the name that identifies the module. This name should not contain
	 * white space characters
	 * @throws CoreException
	 * @return true if the module could be removed from registry
	 */
	public boolean deregister(String moduleName) throws CoreException;
	
	/**
	 * Check if a module is registered. If the module is registered the timestamp is also updated.
	 * @param timeStamp the date when the calling module wants to register
	 * @param moduleName the transactive module name that should be checked
	 * @return true if the module is registered
	 * @throws CoreException
	 */
	public boolean check(long timeStamp, String moduleName) throws CoreException;
	
	/**
	 * Check if a module is registered. If the module is registered the timestamp is also updated.
	 * @param calendar the date when the calling module wants to register
	 * @param moduleName the transactive module name that should be checked
	 * @return true if the module is registered
	 * @throws CoreException
	 */
	public boolean check(Calendar calendar, String moduleName) throws CoreException;
}
