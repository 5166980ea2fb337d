package com.ps.consul.eclipse.core.internal.model;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.model.IModelState;
import com.ps.consul.eclipse.core.model.ModelException;

/**
 * States used: 1 before initialize, 8 initializing, 2 ready, 16 changing, 32 saving, 64
 * finalizing, 4 done. change, save and finalizse are accepted only from 2.
 */
public abstract class ModelState implements IModelState {

  private int m_State = 1;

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
    if (m_State == 1) {
      setState(8);
    } else
      throw new ModelException(Messages.ModelState_0);
  }

  public void change() throws ModelException {
    if (m_State == 2) {
      setState(16);
    } else
      throw new ModelException(Messages.ModelState_1);
  }

  public void save() throws ModelException {
    if (m_State == 2) {
      setState(32);
    } else
      throw new ModelException(Messages.ModelState_2);
  }

  public void finalizse() throws ModelException {
    if (m_State == 2) {
      setState(64);
    } else
      throw new ModelException(Messages.ModelState_3);
  }

  /**
   * From 8, 16 or 32 it returns to 2; from 64 it moves to 4; any other state is left as is.
   */
  public void finish() {
    // initializing, changing or saving
    if ((m_State & 0x38) != 0) {
      if (m_State == 16) {
        // A change marks the model changed only while changeable; a save clears the flag.
        m_Changed = m_Changed || m_Changeable;
      } else if (m_State == 32) {
        m_Changed = false;
      }
      setState(2);
    } else if (m_State == 64)
      setState(4);
  }

  public void abort() {
    // Returns to 2 from any state, without touching the changed flag.
    setState(2);
  }

  public boolean changeAllowed() {
    if (m_State == 2)
      return true;
    else
      return false;
  }

  public boolean saveAllowed() {
    if (m_State == 2)
      return true;
    else
      return false;
  }

  public boolean finalizeAllowed() {
    if (m_State == 2)
      return true;
    else
      return false;
  }

}
