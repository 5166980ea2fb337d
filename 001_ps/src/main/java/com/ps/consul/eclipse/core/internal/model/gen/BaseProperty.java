/*
 * Declares the abstract contract for a property: a type string, four boolean flags, optional
 * container, name and range strings, and four child collections (values, constants, calculates and
 * descriptions). Each collection has the same add, insert-before, move, move-up, remove, list and
 * lookup-by-ID operations, all left to subclasses. This class supplies only change hooks and
 * ID-based identity. Constant and calculate changes are forwarded to refreshValue, so a single
 * override there sees all three value-like collections.
 */
package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.xml.ID;

/**
 * Base class for objects of type {@link com.ps.consul.eclipse.core.model.IPVProperty}.
 */
public abstract class BaseProperty extends BaseNameable implements IPVProperty {
    public abstract String getType();

    public abstract String setType(String value);

    public abstract boolean isInvisible();

    public abstract boolean setInvisible(boolean value);

    public abstract boolean isInheritable();

    public abstract boolean setInheritable(boolean value);

    public abstract boolean isFixed();

    public abstract boolean setFixed(boolean value);

    public abstract boolean isReadonly();

    public abstract boolean setReadonly(boolean value);

    /**
     * Container, name and range each come with has and unset companions, unlike the type string
     * and the four boolean flags above, which can only be read and set.
     */
    public abstract String getContainer();

    public abstract String setContainer(String value);

    public abstract boolean hasContainer();

    public abstract String unsetContainer();

    @Override
    public abstract String getName();

    @Override
    public abstract String setName(String value);

    @Override
    public abstract boolean hasName();

    @Override
    public abstract String unsetName();

    public abstract String getRange();

    public abstract String setRange(String value);

    public abstract boolean hasRange();

    public abstract String unsetRange();

    /**
     * No-op by default. refreshConstant and refreshCalculate below forward to it, so an override
     * here receives changes from the value, constant and calculate collections alike.
     */
    public void refreshValue(IPVValue addedItem, IPVValue removedItem) { }

    public abstract IPVValue addValue(IPVValue item);

    public abstract IPVValue addValue(IPVValue item, IPVValue before);

    public abstract void moveValue(IPVValue item, IPVValue before);

    public abstract void moveupValue(IPVValue item);

    public abstract IPVValue remValue(IPVValue item);

    public abstract boolean hasValueList();

    public abstract java.util.List<IPVValue> getValueList();

    public abstract boolean hasValueWithID(ID id);

    public abstract IPVValue getValueWithID(ID id);

    public abstract IPVValue getFirstValue();

    /**
     * Passing an IPVConstant where refreshValue expects an IPVValue compiles only because
     * IPVConstant is an IPVValue. A subclass that overrides this method without calling
     * refreshValue stops that forwarding.
     */
    public void refreshConstant(IPVConstant addedItem, IPVConstant removedItem) { refreshValue(addedItem, removedItem); }

    public abstract IPVConstant addConstant(IPVConstant item);

    /**
     * The insertion anchor is typed IPVValue rather than IPVConstant, so any value-typed item is
     * accepted as the position to insert before; addCalculate below does the same.
     */
    public abstract IPVConstant addConstant(IPVConstant item, IPVValue before);

    public abstract void moveConstant(IPVConstant item, IPVValue before);

    public abstract void moveupConstant(IPVConstant item);

    public abstract IPVConstant remConstant(IPVConstant item);

    public abstract boolean hasConstantList();

    public abstract java.util.List<IPVConstant> getConstantList();

    public abstract boolean hasConstantWithID(ID id);

    public abstract IPVConstant getConstantWithID(ID id);

    public abstract IPVConstant getFirstConstant();

    public void refreshCalculate(IPVCalculate addedItem, IPVCalculate removedItem) { refreshValue(addedItem, removedItem); }

    public abstract IPVCalculate addCalculate(IPVCalculate item);

    public abstract IPVCalculate addCalculate(IPVCalculate item, IPVValue before);

    public abstract void moveCalculate(IPVCalculate item, IPVValue before);

    public abstract void moveupCalculate(IPVCalculate item);

    public abstract IPVCalculate remCalculate(IPVCalculate item);

    public abstract boolean hasCalculateList();

    public abstract java.util.List<IPVCalculate> getCalculateList();

    public abstract boolean hasCalculateWithID(ID id);

    public abstract IPVCalculate getCalculateWithID(ID id);

    public abstract IPVCalculate getFirstCalculate();

    /**
     * Description changes are not forwarded to any other hook; this stays empty unless a subclass
     * overrides it.
     */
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
     * With a non-null getID() the superclass result is discarded. Equality then means the argument
     * is any IPVProperty, of whatever concrete class, whose getID() equals this one; a null
     * argument fails instanceof and yields false. Only when this object's ID is null does the
     * superclass decide.
     */
    @Override
    public boolean equals(Object object) {
        boolean ret = super.equals(object);
        if (getID() != null) {
            if (object instanceof IPVProperty) {
                ret = getID().equals(((IPVProperty) object).getID());
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Matches equals, so objects that are equal by ID share the ID's hash. Because the hash
     * follows getID(), an object whose ID changes while it is stored in a hash-based collection
     * can no longer be found there.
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
