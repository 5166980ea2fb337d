package com.ps.consul.eclipse.core.transform;

import org.w3c.dom.Node;

/**
 * Interface to future XSLT processing results. A result implementor has to run the
 * processing asynchronously on any first call of the below method signatures. On subsequent calls
 * the already known result shall be immediately returned.
 * 
 */
public interface IXSLTResult {
  /**
   * Get the processing result state. This call will block, till processing is finished.
   * 
   * @return The result state.
   */
  boolean getSuccess();

  /**
   * Get the attached message.
   * 
   * @return The message.
   */
  String getMessage();

  /**
   * Get the fine result describtion.
   * 
   * @return The describtion.
   */
  String getDetails();

  /**
   * Get the fine result node.
   * 
   * @return The node.
   */
  Node getResultNode();
}
