/*
 * Forwards a model's lifecycle operations and state queries to a private ModelState, and tells
 * registered listeners about each state change. The inner LocalModelState overrides stateChanged
 * to run the base behaviour and then call the outer model's stateChanged, which walks the listener
 * list. Which transitions are allowed is decided by ModelState, not here.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.ListenerList;
import com.ps.consul.eclipse.core.internal.model.ModelState;
import com.ps.consul.eclipse.core.internal.model.gen.BaseConsulModel;
import com.ps.consul.eclipse.core.model.IModelStateListener;
import com.ps.consul.eclipse.core.model.ModelException;
import com.ps.object.Logger;

import java.util.List;

public abstract class InternalStateConsulModel extends BaseConsulModel {
	/**
	 * Inner class so that the state object can reach the enclosing model and pass each transition
	 * out to it.
	 */
	private class LocalModelState extends ModelState {

		@Override
		protected void stateChanged(int prevState, int newState) {
			// Base handling runs first; only then does the enclosing model notify its listeners.
			super.stateChanged(prevState, newState);
			InternalStateConsulModel.this.stateChanged(prevState,newState);
		}
	}
	
	private final LocalModelState m_ModelState = new LocalModelState();
	private final ListenerList<IModelStateListener> m_StateListeners = new ListenerList<IModelStateListener>();

	protected ModelState getModelStateObject() {
		return m_ModelState;
	}

	public int getState() {
		return m_ModelState.getState();
	}

	public void initialize() throws ModelException {
		m_ModelState.initialize();
	}

	public void change() throws ModelException {
		m_ModelState.change();
	}
	
	public void save() throws ModelException {
		m_ModelState.save();
	}

	public void finalizse() throws ModelException {
		m_ModelState.finalizse();
	}
	
	public void finish() {
		m_ModelState.finish();
	}

	public void abort() {
		m_ModelState.abort();
	}

	public boolean changeAllowed() {
		return m_ModelState.changeAllowed();
	}
	
	public boolean saveAllowed() {
		return m_ModelState.saveAllowed();
	}

	public boolean finalizeAllowed() {
		return m_ModelState.finalizeAllowed();
	}
	
	public boolean isChanged() {
		return m_ModelState.isChanged();
	}

	public void setChangeable(boolean c) {
		m_ModelState.setChangeable(c);
	}

	public void dispose() {
		// Listeners are dropped before the base disposal, so no listener is notified once disposal
		// starts.
		m_StateListeners.clear();
		super.dispose();
	}

	public void addStateListener(IModelStateListener listener) {
		m_StateListeners.add(listener);
	}

	public void removeStateListener(IModelStateListener listener) {
		m_StateListeners.remove(listener);
	}

	protected void stateChanged(int oldState, int newState) {
		List<IModelStateListener> list = m_StateListeners.getListenerList();
		for (IModelStateListener listener : list) {
			try {
				listener.stateChanged(this, oldState, newState);
			} catch (Exception e) {
				m_StateListeners.remove(listener);
				Logger.log(e);
			}
		}
	}
}
