/*
 * Declares a restrictable target holding a single content string. Equality is ID-based and limited
 * to IPVTarget instances.
 */
package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVTarget;

/**
 * Base class for objects of type {@link com.ps.consul.eclipse.core.model.IPVTarget}.
 */
public abstract class BaseTarget extends BaseRestrictable implements IPVTarget {
    public abstract String getContent();

    public abstract String setContent(String value);

    /**
     * With a non-null ID, true only for an IPVTarget whose ID is equal; otherwise the superclass
     * result stands.
     */
    @Override
    public boolean equals(Object object) {
        boolean ret = super.equals(object);
        if (getID() != null) {
            if (object instanceof IPVTarget) {
                ret = getID().equals(((IPVTarget) object).getID());
            } else {
                ret = false;
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        int ret = super.hashCode();
        if (getID() != null) {
            ret = getID().hashCode();
        }
        return ret;
    }
}
