/*
 * Adds a restriction ID attribute (settable, testable and unsettable) to the identifiable base. It
 * also defines the ID-based equality that the script, target, value and restriction-set bases each
 * narrow to their own interface.
 */
package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.xml.ID;

/**
 * Base class for objects of type {@link com.ps.consul.eclipse.core.model.IPVRestrictable}.
 */
public abstract class BaseRestrictable extends BaseIdentifiable implements IPVRestrictable {
    public abstract ID getRestrictionID();

    public abstract ID setRestrictionID(ID value);

    public abstract boolean hasRestrictionID();

    public abstract ID unsetRestrictionID();

    /**
     * A non-null ID decides alone: equal only to an IPVRestrictable with the same ID. A null ID
     * falls back to the superclass.
     */
    @Override
    public boolean equals(Object object) {
        boolean ret = super.equals(object);
        if (getID() != null) {
            if (object instanceof IPVRestrictable) {
                ret = getID().equals(((IPVRestrictable) object).getID());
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
