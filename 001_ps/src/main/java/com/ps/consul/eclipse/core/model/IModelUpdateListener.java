/*
 * Receives ModelUpdateEvent notifications from a model.
 */
package com.ps.consul.eclipse.core.model;

public interface IModelUpdateListener {
	public void doModelUpdate(IPVModel model, ModelUpdateEvent msg);
}
