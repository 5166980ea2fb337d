/*
 * Declares the abstract contract for a named restriction holding three collections: scripts,
 * properties and descriptions. Each has add, insert-before, move, move-up, remove and ID lookup
 * operations that subclasses implement. The three refresh hooks are empty and do not forward to
 * one another. Equality and hashing follow getID() when it is set.
 */
package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.xml.ID;

/**
 * Base class for objects of type {@link com.ps.consul.eclipse.core.model.IPVRestriction}.
 */
public abstract class BaseRestriction extends BaseNameable implements IPVRestriction {
    /**
     * Empty by default; a subclass overrides it to react when a script is added or removed.
     */
    public void refreshScript(IPVScript addedItem, IPVScript removedItem) {  }

    public abstract IPVScript addScript(IPVScript item);

    public abstract IPVScript addScript(IPVScript item, IPVScript before);

    public abstract void moveScript(IPVScript item, IPVScript before);

    public abstract void moveupScript(IPVScript item);

    public abstract IPVScript remScript(IPVScript item);

    public abstract boolean hasScriptList();

    public abstract java.util.List<IPVScript> getScriptList();

    public abstract boolean hasScriptWithID(ID id);

    public abstract IPVScript getScriptWithID(ID id);

    public abstract IPVScript getFirstScript();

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
     * Only properties can be looked up by name in this class; scripts and descriptions are found
     * by ID alone.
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
     * With a non-null ID, only an IPVRestriction carrying an equal ID is equal, whatever its
     * concrete class. A null argument fails instanceof and gives false.
     */
    @Override
    public boolean equals(Object object) {
        boolean ret = super.equals(object);
        if (getID() != null) {
            if (object instanceof IPVRestriction) {
                ret = getID().equals(((IPVRestriction) object).getID());
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Same basis as equals, so restrictions equal by ID hash identically.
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
