package com.ps.consul.eclipse.core.transform;

import com.ps.xml.ID;

import org.w3c.dom.Node;

/**
 * Basic informations about the transform result of a model.
 * 
 */
public interface ITransformResult {
  /**
   * Get the fine result node related to a transformation.
   * 
   * @return The node.
   */
  Node getResultNode();

  /**
   * Return true if the transformation has completed successfully.
   * 
   * @return success.
   */
  boolean succeeded();

  /**
   * Return true if the transformation has completed with an error.
   * 
   * @return error.
   */
  boolean error();

  /**
   * Get the result message.
   * 
   * @return The message.
   */
  String getMessage();

  /**
   * Get the result details.
   * 
   * @return The details.
   */
  String getDetails();

  /**
   * Get the VDM id.
   * 
   * @return The VDM id.
   */
  ID getVdmID();
}
