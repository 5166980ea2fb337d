/*
 * Declares a restrictable value with an optional type string that can be set, tested and unset.
 * Equality is ID-based and limited to IPVValue instances.
 */
package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVValue;

/**
 * Base class for objects of type {@link com.ps.consul.eclipse.core.model.IPVValue}.
 */
public abstract class BaseValue extends BaseRestrictable implements IPVValue {
    public abstract String getType();

    public abstract String setType(String value);

    public abstract boolean hasType();

    public abstract String unsetType();

    /**
     * The superclass result matters only when getID() is null. Otherwise the argument must be an
     * IPVValue with an equal ID.
     */
    @Override
    public boolean equals(Object object) {
        boolean ret = super.equals(object);
        if (getID() != null) {
            if (object instanceof IPVValue) {
                ret = getID().equals(((IPVValue) object).getID());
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
