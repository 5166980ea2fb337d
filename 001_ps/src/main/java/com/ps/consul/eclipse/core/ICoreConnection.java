package com.ps.consul.eclipse.core;

import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Element;

/**
 * A connection to a concrete running consul core. The implementations of this
 * interface are responsible for sending the different request types
 * to the core and handle the responses properly.
 */
public interface ICoreConnection
{
   /**
    * Values for the callType argument of call(). Each one names a kind of request sent to the
    * core.
    */
   String CALL_SESSION = "session"; //$NON-NLS-1$
   String CALL_MODELING = "modeling"; //$NON-NLS-1$
   String CALL_EVALUATE = "evaluate"; //$NON-NLS-1$
   String CALL_TRANSFORM = "transform"; //$NON-NLS-1$
   String CALL_UPDATE = "update"; //$NON-NLS-1$

   /**
    * Send a request of the given type to the core and return its response.
    * @param callType the type of the call
    * @param request the request send to the core
    * @param url the location of the core
    * @return the response of the core.
    */
   Element call(String callType, Element request, URL url) throws CoreException;
}
