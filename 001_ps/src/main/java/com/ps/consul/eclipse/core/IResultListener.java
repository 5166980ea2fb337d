package com.ps.consul.eclipse.core;

import org.w3c.dom.Node;

/**
 * Listener receiving the result of a core request, either a success
 * or a fault result.
 *
 */
public interface IResultListener
{

   /**
    * Checks if the target represented by this instance has a result
    * available.
    *
    * @return true, if a result is available
    */
   boolean hasResult();

   /**
    * Get the result of the target, either the success or the fault result.
    * @return the resulting node of this operations.
    */
   Node getResult();

   /**
    * Set the result of this listener, that means the node of the first required
    * target has been received.
    * 
    * @param result the result node of the first request.
    */
   void setResult(Node result);

   /**
    * Add a sub result with a given node representing the result.
    * @param subresult sub result of this target
    */
   void addSubResult(Node subresult);

   /**
    * Check if a success result is set successfully. 
    * If this is true, no fault result is set anymore.
    *
    * @return if a success result is set
    */
   boolean hasSuccess();

   /**
    * Get the success result as a node.
    *
    * @return the success result node
    */
   Node getSuccess();

   /**
    * Set the Ok result of this listener. After a success result is set no fault result
    * may be set anymore. This will be ignored.
    *
    * @param success result
    */
   void setSuccess(Node success);

   /**
    * Check if a fault result is set successfully. If this is true, no success result is set anymore.
    *
    * @return if a fault result is set
    */
   boolean hasFault();

   /**
    * Get the fault result as a node.
    *
    * @return the fault result node
    */
   Node getFault();

   /**
    * Set the Fault result of this listener. After a Fault result is set no success result
    * may be set anymore. This will be ignored.
    *
    * @param fault result
    */
   void setFault(Node fault);

}
