/*
 * Notified with the old and new state each time a model's state changes.
 */
package com.ps.consul.eclipse.core.model;

public interface IModelStateListener {
	public void stateChanged(IPVModel model, int oldstate, int newstate);
}
