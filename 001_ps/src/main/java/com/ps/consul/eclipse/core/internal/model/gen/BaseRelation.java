/*
 * Declares the abstract contract for a relation: optional type and range strings plus three child
 * collections (targets, properties and descriptions). Each collection is managed through the same
 * add, insert-before, move, move-up, remove and lookup operations, which subclasses implement. All
 * three refresh hooks are empty, so no change is propagated unless a subclass overrides them.
 * Identity follows getID() when it is set and falls back to the superclass otherwise.
 */
package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.xml.ID;

/**
 * Base class for objects of type {@link com.ps.consul.eclipse.core.model.IPVRelation}.
 */
public abstract class BaseRelation extends BaseNameable implements IPVRelation {
    public abstract String getType();

    public abstract String setType(String value);

    public abstract boolean hasType();

    public abstract String unsetType();

    public abstract String getRange();

    public abstract String setRange(String value);

    public abstract boolean hasRange();

    public abstract String unsetRange();

    /**
     * Empty hook called for target changes only when a subclass wires it in; it does not forward
     * to the other refresh methods.
     */
    public void refreshTarget(IPVTarget addedItem, IPVTarget removedItem) {  }

    public abstract IPVTarget addTarget(IPVTarget item);

    public abstract IPVTarget addTarget(IPVTarget item, IPVTarget before);

    public abstract void moveTarget(IPVTarget item, IPVTarget before);

    public abstract void moveupTarget(IPVTarget item);

    public abstract IPVTarget remTarget(IPVTarget item);

    public abstract boolean hasTargetList();

    public abstract java.util.List<IPVTarget> getTargetList();

    public abstract boolean hasTargetWithID(ID id);

    public abstract IPVTarget getTargetWithID(ID id);

    public abstract IPVTarget getFirstTarget();

    public void refreshProperty(IPVProperty addedItem, IPVProperty removedItem) {  }

    public abstract IPVProperty addProperty(IPVProperty item);

    public abstract IPVProperty addProperty(IPVProperty item, IPVProperty before);

    public abstract void moveProperty(IPVProperty item, IPVProperty before);

    public abstract void moveupProperty(IPVProperty item);

    public abstract IPVProperty remProperty(IPVProperty item);

    public abstract boolean hasPropertyList();

    public abstract java.util.List<IPVProperty> getPropertyList();

    public abstract boolean hasPropertyWithID(ID id);

    public abstract IPVProperty getPropertyWithID(ID id);

    public abstract IPVProperty getFirstProperty();

    /**
     * Properties are the only collection of this class that can be looked up by name as well as by
     * ID.
     */
    public abstract boolean hasPropertyWithName(String name);

    public abstract IPVProperty getPropertyWithName(String name);

    public void refreshDesc(IPVDesc addedItem, IPVDesc removedItem) {  }

    public abstract IPVDesc addDesc(IPVDesc item);

    public abstract IPVDesc addDesc(IPVDesc item, IPVDesc before);

    public abstract void moveDesc(IPVDesc item, IPVDesc before);

    public abstract void moveupDesc(IPVDesc item);

    public abstract IPVDesc remDesc(IPVDesc item);

    public abstract boolean hasDescList();

    public abstract java.util.List<IPVDesc> getDescList();

    public abstract boolean hasDescWithID(ID id);

    public abstract IPVDesc getDescWithID(ID id);

    public abstract IPVDesc getFirstDesc();

    /**
     * When getID() is non-null, the superclass answer is overwritten. The result is true only for
     * an IPVRelation with an equal ID, and false for null or any other type. A null ID leaves the
     * superclass result in place.
     */
    @Override
    public boolean equals(Object object) {
        boolean ret = super.equals(object);
        if (getID() != null) {
            if (object instanceof IPVRelation) {
                ret = getID().equals(((IPVRelation) object).getID());
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Mirrors equals: the ID's hash when an ID is present, otherwise the superclass hash, so equal
     * relations always hash alike.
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
