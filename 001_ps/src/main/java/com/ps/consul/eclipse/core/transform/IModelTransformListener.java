package com.ps.consul.eclipse.core.transform;

import com.ps.xml.ID;

/**
 * Listener interface for model transforming events.
 * 
 * 
 */
public interface IModelTransformListener {
  /**
   * Called before a model is transformed.
   * 
   * @param vdmID
   *          id of the model about to transform.
   */
  void preModelTranform(ID vdmID);

  /**
   * Called after a model is (completely) transformed.
   * 
   * @param vdmID
   *          id of the transformed model.
   * @param result
   *          The transformation states.
   */
  void postModelTranform(ID vdmID, ITransformResult result);
}
