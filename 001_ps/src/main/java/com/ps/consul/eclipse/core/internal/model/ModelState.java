package com.ps.consul.eclipse.core.internal.model;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.model.IModelState;
import com.ps.consul.eclipse.core.model.ModelException;

/**
 * States used: INVALID before initialize, INITIALIZING, VALID (ready), CHANGING, SAVING,
 * FINALIZING, FINALIZED (done). change, save and finalizse are accepted only from VALID.
 */
public abstract class ModelState implements IModelState {

  private int m_State = INVALID;

  private boolean m_Changed = false;

  private boolean m_Changeable = true;

  /**
   * CTOR
   */
  public ModelState() {
    super();
  }

  /**
   * A new state was entered<br>
   * This method should be overwritten by concrete implementations<br>
   * 
   * @param oldState
   * @param newState
   */
  protected void stateChanged(int oldState, int newState) {
    // nothing happens here
  }

  /**
   * Sets the changeable mode<br>
   * If <code>false</code> finishing a change doesn't mark the model as changed.
   * 
   * @param changeable
   */
  public void setChangeable(boolean changeable) {
    m_Changeable = changeable;
  }

  // ------------------- IModelState impl. stuff ----------------------

  public boolean isChanged() {
    return m_Changed;
  }

  public int getState() {
    return m_State;
  }

  /**
   * Subclasses see every transition through stateChanged after the new value is stored.
   */
  private void setState(int state) {
    int old = m_State;
    m_State = state;
    stateChanged(old, state);
  }

  public void initialize() throws ModelException {
    if (m_State == INVALID) {
      setState(INITIALIZING);
    } else
      throw new ModelException(Messages.ModelState_0);
  }

  public void change() throws ModelException {
    if (m_State == VALID) {
      setState(CHANGING);
    } else
      throw new ModelException(Messages.ModelState_1);
  }

  public void save() throws ModelException {
    if (m_State == VALID) {
      setState(SAVING);
    } else
      throw new ModelException(Messages.ModelState_2);
  }

  public void finalizse() throws ModelException {
    if (m_State == VALID) {
      setState(FINALIZING);
    } else
      throw new ModelException(Messages.ModelState_3);
  }

  /**
   * From INITIALIZING, CHANGING or SAVING it returns to VALID; from FINALIZING it moves to
   * FINALIZED; any other state is left as is.
   */
  public void finish() {
    // initializing, changing or saving
    if ((m_State & (INITIALIZING | CHANGING | SAVING)) != 0) {
      if (m_State == CHANGING) {
        // A change marks the model changed only while changeable; a save clears the flag.
        m_Changed = m_Changed || m_Changeable;
      } else if (m_State == SAVING) {
        m_Changed = false;
      }
      setState(VALID);
    } else if (m_State == FINALIZING)
      setState(FINALIZED);
  }

  public void abort() {
    // Returns to VALID from any state, without touching the changed flag.
    setState(VALID);
  }

  public boolean changeAllowed() {
    if (m_State == VALID)
      return true;
    else
      return false;
  }

  public boolean saveAllowed() {
    if (m_State == VALID)
      return true;
    else
      return false;
  }

  public boolean finalizeAllowed() {
    if (m_State == VALID)
      return true;
    else
      return false;
  }

}
