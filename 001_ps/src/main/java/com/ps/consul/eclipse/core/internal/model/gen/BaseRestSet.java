/*
 * Extends the restrictable base with a constraint flag and a collection of restrictions, which
 * subclasses manage through add, insert-before, move, move-up, remove and lookup by ID or name.
 * Identity is narrowed to IPVRestSet instances with the same ID.
 */
package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.xml.ID;

/**
 * Base class for objects of type {@link com.ps.consul.eclipse.core.model.IPVRestSet}.
 */
public abstract class BaseRestSet extends BaseRestrictable implements IPVRestSet {
    public abstract boolean isConstraint();

    public abstract boolean setConstraint(boolean value);

    /**
     * No-op default for restriction changes; subclasses override it to react.
     */
    public void refreshRestriction(IPVRestriction addedItem, IPVRestriction removedItem) {  }

    public abstract IPVRestriction addRestriction(IPVRestriction item);

    public abstract IPVRestriction addRestriction(IPVRestriction item, IPVRestriction before);

    public abstract void moveRestriction(IPVRestriction item, IPVRestriction before);

    public abstract void moveupRestriction(IPVRestriction item);

    public abstract IPVRestriction remRestriction(IPVRestriction item);

    public abstract boolean hasRestrictionList();

    public abstract java.util.List<IPVRestriction> getRestrictionList();

    public abstract boolean hasRestrictionWithID(ID id);

    public abstract IPVRestriction getRestrictionWithID(ID id);

    public abstract IPVRestriction getFirstRestriction();

    public abstract boolean hasRestrictionWithName(String name);

    public abstract IPVRestriction getRestrictionWithName(String name);

    /**
     * Here super.equals is BaseRestrictable's check against any IPVRestrictable. With a non-null
     * ID, that result is replaced by this narrower test, so a restrictable of another kind with
     * the same ID compares unequal from this side.
     */
    @Override
    public boolean equals(Object object) {
        boolean ret = super.equals(object);
        if (getID() != null) {
            if (object instanceof IPVRestSet) {
                ret = getID().equals(((IPVRestSet) object).getID());
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * The ID's hash when present, otherwise the superclass hash, matching equals.
     */
    @Override
    public int hashCode() {
        int ret = super.hashCode();
        if (getID() != null) {
            ret = getID().hashCode();
        }
        return ret;
    }
}
