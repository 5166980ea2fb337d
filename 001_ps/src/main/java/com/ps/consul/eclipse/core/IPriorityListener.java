package com.ps.consul.eclipse.core;

/**
 * Interface for all listeners with priority.
 *
 */
public interface IPriorityListener
{
   /**
    * Constants for this value are defined in ICoreConnectionListener.
    */
   int getPriority();
}
