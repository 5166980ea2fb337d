package com.ps.consul.eclipse.core;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;

/**
 * Listener to get informed about several situations in core communication.
 * For instance if a connection is lost or a request is send.
 *
 */
public interface ICoreConnectionListener extends IPriorityListener
{
   /**
    * Suggested getPriority() values: 150 for core listeners, 100 for UI listeners and 50 for
    * extension listeners.
    */
   int CORE_PRIORITY = 150;
   int UI_PRIORITY = 100;
   int EXTENTIONS_PRIORITY = 50;

   void preConnect(ICoreManager manager);

   void postConnect(ICoreManager manager);

   void preDisconnect(ICoreManager manager);

   void postDisconnect(ICoreManager manager);

   /**
    * Receives the CoreException that interrupted communication.
    */
   void interrupted(ICoreManager manager, CoreException problem);

   void preRequest(ICoreManager manager, Element request, String callType);

   void postRequest(ICoreManager manager, Element request, String callType);
}
