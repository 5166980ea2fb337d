/*
 * Adds no members to BaseMimeDesc. It only narrows equality so that, with a non-null getID(), the
 * argument must be an IPVVName with an equal ID, and it hashes by that ID.
 */
package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVVName;

/**
 * Base class for objects of type {@link com.ps.consul.eclipse.core.model.IPVVName}.
 */
public abstract class BaseVName extends BaseMimeDesc implements IPVVName {
    @Override
    public boolean equals(Object object) {
        boolean ret = super.equals(object);
        if (getID() != null) {
            if (object instanceof IPVVName) {
                ret = getID().equals(((IPVVName) object).getID());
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
