/*
 * Represents a relation target by its target string alone, either given directly or built from a
 * model ID and element ID through TargetResolver. Locality and the model and element parts are
 * parsed from that string on each call, while the ID, restriction and model container queries
 * return null or false. Equality and hashing use getTarget(), so an instance compares equal to any
 * IPVTarget with the same target string.
 */
package com.ps.consul.eclipse.core.internal.model;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.xml.ID;

import org.eclipse.core.runtime.Platform;

/**
 * Implementation of the target by holding a string pointer to the element<br>
 * <p>
 * This class resolves the target only by model part and element part
 */
public class RelationTarget extends Target {

  private final String m_StrTarget;

  public RelationTarget(String target) {
    m_StrTarget = target;
  }

  public RelationTarget(ID mid, ID eid) {
    m_StrTarget = TargetResolver.createTarget(mid, eid);
  }

  public String getContent() {
    return m_StrTarget;
  }

  public ID getID() {
    return null;
  }

  public boolean isLocal() {
    return TargetResolver.isLocalTarget(m_StrTarget);
  }

  public String getModelPart() {
    return TargetResolver.getModelPart(m_StrTarget);
  }

  public String getElementPart() {
    return TargetResolver.getElementPart(m_StrTarget);
  }

  public boolean hasRestrictions() {
    return false;
  }

  public ID getRestrictionID() {
    return null;
  }

  public boolean hasModel() {
    return false;
  }

  public IPVModel getModelContainer() {
    return null;
  }

  @Override
  public boolean equals(Object other) {
    if (other instanceof IPVTarget) {
      IPVTarget target = (IPVTarget) other;
      return getTarget().equals(target.getTarget());
    }
    return super.equals(other);
  }

  @Override
  public int hashCode() {
    return getTarget().hashCode();
  }

  /**
   * Adapters come from the Eclipse platform adapter manager, so factories registered there for
   * this class apply.
   */
  public Object getAdapter(Class adapter) {
    return Platform.getAdapterManager().getAdapter(this, adapter);
  }

}
