/*
 * Declares the abstract contract for an identifiable holder of relations with a klass string.
 * Adding, inserting before another relation, moving, removing and looking up relations by ID or by
 * name are left to subclasses. Equality and hashing follow getID() when it is set.
 */
package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.xml.ID;

/**
 * Base class for objects of type {@link com.ps.consul.eclipse.core.model.IPVRelations}.
 */
public abstract class BaseRelations extends BaseIdentifiable implements IPVRelations {
    public abstract String getKlass();

    public abstract String setKlass(String value);

    /**
     * Empty hook; a subclass that must react to a relation being added or removed overrides it.
     */
    public void refreshRelation(IPVRelation addedItem, IPVRelation removedItem) {  }

    public abstract IPVRelation addRelation(IPVRelation item);

    public abstract IPVRelation addRelation(IPVRelation item, IPVRelation before);

    public abstract void moveRelation(IPVRelation item, IPVRelation before);

    public abstract void moveupRelation(IPVRelation item);

    public abstract IPVRelation remRelation(IPVRelation item);

    public abstract boolean hasRelationList();

    public abstract java.util.List<IPVRelation> getRelationList();

    public abstract boolean hasRelationWithID(ID id);

    public abstract IPVRelation getRelationWithID(ID id);

    public abstract IPVRelation getFirstRelation();

    public abstract boolean hasRelationWithName(String name);

    public abstract IPVRelation getRelationWithName(String name);

    /**
     * A non-null ID overrides the superclass result: only an IPVRelations with an equal ID
     * matches. A null argument or another type gives false.
     */
    @Override
    public boolean equals(Object object) {
        boolean ret = super.equals(object);
        if (getID() != null) {
            if (object instanceof IPVRelations) {
                ret = getID().equals(((IPVRelations) object).getID());
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Uses the ID's hash when present, keeping it consistent with equals above.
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
