/*
 * Central model interface. It gives the model's name and its restriction and constraint sets, each
 * available as a list or looked up by ID. It exposes the managers that own the model and its type
 * model. It registers listeners for changes, state, updates and undo or redo. It also applies DOM
 * node updates, synchronously or through a result listener, syncs node collections, and reports
 * the dirty flag and the undo and redo counts.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.internal.model.gen.api.IConsulModelAPI;
import com.ps.consul.eclipse.core.typemodel.TypeModel;
import com.ps.xml.ID;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

public interface IPVModel extends IConsulModelAPI, IPVDescriptable, IPVPropertyContainer, IModelState {
	
	public String getName();
	
	
	public boolean hasRestrictionSetList();
	
	public List<IPVRestSet> getRestrictionSetList();
	
	public boolean hasRestrictionSetWithID(ID id);
	
	public IPVRestSet getRestrictionSetWithID(ID id);

	
	public boolean hasConstraintSetList();

	public List<IPVRestSet> getConstraintSetList();
	
	public boolean hasConstraintSetWithID(ID id);
	
	public IPVRestSet getConstraintSetWithID(ID id);
	
	
	public IModelManager getManager();
	
	public ICoreManager getCoreManager();
	
	
	/**
	 * Each listener kind has a matching add and remove pair. ConditionHasher, for example, adds
	 * change and state listeners when it is created and removes both when the model enters
	 * FINALIZING.
	 */
	public void addChangeListener(IModelChangeListener icl);
	
	public void removeChangeListener(IModelChangeListener icl);
	
	public void addStateListener(IModelStateListener isl);
	
	public void removeStateListener(IModelStateListener isl);
	
	
	public void addUpdateListener(IModelUpdateListener iul);
	
	public void removeUpdateListener(IModelUpdateListener iul);
	
	
	public void addUndoRedoListener(IModelUndoRedoListener iqul);
	
	public void removeUndoRedoListener(IModelUndoRedoListener iqul);
	
	
	/**
	 * The single-argument form returns a Node, while the other form reports its result to the
	 * given IResultListener. Both can throw CoreException.
	 */
	public Node update(Node node) throws CoreException;
	
	public void update(Node node, IResultListener result) throws CoreException;
	
	public void sync(Collection<Node> collection);
	
	
	public boolean isChanged();
	
	public int getUndoCount();
	
	public int getRedoCount();
	
	public TypeModel getTypeModel();
}
