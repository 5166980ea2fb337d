/*
 * Lifecycle state of a model. It defines the state codes, transition methods that can fail with
 * ModelException, finish and abort calls, and queries that say whether a change, save or finalize
 * is allowed.
 */
package com.ps.consul.eclipse.core.model;

public interface IModelState {
	
	/**
	 * Each state code is a distinct single bit, from 0x0001 up to 0x0040.
	 */
	public static final int INVALID = 0x0001;
	public static final int VALID = 0x0002;
	public static final int FINALIZED = 0x0004;
	public static final int INITIALIZING = 0x0008;
	public static final int CHANGING = 0x0010;
	public static final int SAVING = 0x0020;
	public static final int FINALIZING = 0x0040;
	
	public void initialize() throws ModelException;
	
	public void change() throws ModelException;
	
	public void save() throws ModelException;
	
	public void finalizse() throws ModelException;

	public void finish();
	
	public void abort();
	
	
	public int getState();

	public boolean changeAllowed();
	
	public boolean saveAllowed();
	
	public boolean finalizeAllowed();
}
