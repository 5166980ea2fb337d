/*
 * Receives a model's change notifications: the start and end of changing, and the points before
 * and after each change event.
 */
package com.ps.consul.eclipse.core.model;

public interface IModelChangeListener {
	public void startChanging(IPVModel model);

	public void preModelChanged(IPVModel model, ModelChangedEvent msg);

	public void postModelChanged(IPVModel model, ModelChangedEvent msg);

	public void finishedChanging(IPVModel model);
}
