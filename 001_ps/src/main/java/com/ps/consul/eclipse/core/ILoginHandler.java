/*
 * Performs a login for a named service over a core manager and returns a LoginResult.
 */
package com.ps.consul.eclipse.core;

public interface ILoginHandler
{
   public LoginResult doLogin(ICoreManager connection, String serviceName);
}
