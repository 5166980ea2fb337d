/*
 * Notified when a model's undo or redo counters change.
 */
package com.ps.consul.eclipse.core.model;

public interface IModelUndoRedoListener {
	public void counterChanged(IPVModel model);
}
