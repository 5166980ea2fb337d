/*
 * Abstract named model element that adds type, klass, default value and constraint ID attributes
 * plus child collections of relations groups, properties, vnames and descriptions, leaving storage
 * to subclasses. Each collection has abstract add (alone or with a reference), move, moveup, rem,
 * list and lookup operations. Relations groups can also be found by klass, and properties by name.
 * Individual relations are reached through a separate set of operations keyed by an ID. Equality
 * and hashing follow the ID, narrowed to IPVElement peers.
 */
package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.xml.ID;

import java.util.List;

public abstract class BaseElement 
	extends BaseNameable
	implements IPVElement {
	 
	/**
	 * The name accessors are declared again as abstract overrides of the BaseNameable ones, so
	 * each concrete subclass still has to supply them.
	 */
	@Override
	public abstract String getName();
	@Override
	public abstract String setName(String name);
	@Override
	public abstract boolean hasName();
	@Override
	public abstract String unsetName();
	
	/**
	 * Type, default and constraint ID are optional and carry has and unset accessors; klass has
	 * only get and set.
	 */
	public abstract String getType();
	public abstract String setType(String type);
	public abstract boolean hasType();
	public abstract String unsetType();
	
	public abstract String getKlass();
	public abstract String setKlass(String klass);
	 
	public abstract String getDefault();
	public abstract String setDefault(String defaultValue);
	public abstract boolean hasDefault();
	public abstract String unsetDefault();
	
	public abstract ID getConstraintID();
	public abstract ID setConstraintID(ID constraintID);
	public abstract boolean hasConstraintID();
	public abstract ID unsetConstraintID();
	
	/**
	 * Empty refresh callbacks like this one get the new and the previous child and do nothing
	 * unless a subclass overrides them.
	 */
	public void refreshRelations(IPVRelations item, IPVRelations old) {

	}

	public abstract IPVRelations addRelations(IPVRelations relations);
	public abstract IPVRelations addRelations(IPVRelations relations, IPVRelations reference);
	public abstract void moveRelations(IPVRelations relations, IPVRelations reference);
	public abstract void moveupRelations(IPVRelations relations);
	public abstract IPVRelations remRelations(IPVRelations relations);

	public abstract boolean hasRelationsList();
	public abstract List<IPVRelations> getRelationsList();

	public abstract boolean hasRelationsWithID(ID relationsID);
	public abstract IPVRelations getRelationsWithID(ID relationsID);
	public abstract IPVRelations getFirstRelations();
	/**
	 * Relations groups can also be found by their klass string, besides by ID and first position.
	 */
	public abstract boolean hasRelationsWithKlass(String klass);
	public abstract IPVRelations getRelationsWithKlass(String klass);
	 
	/**
	 * Every relation operation takes a leading ID, identifiable, so lists, adds, moves, removals
	 * and lookups apply to the relations held under that ID rather than to one flat list.
	 */
	public void refreshRelationOfID(ID identifiable, IPVRelation item, IPVRelation old) {

	}

	public abstract IPVRelation addRelationToID(ID identifiable, IPVRelation relation);
	public abstract IPVRelation addRelationToID(ID identifiable, IPVRelation relation, IPVRelation reference);
	public abstract void moveRelationInID(ID identifiable, IPVRelation relation, IPVRelation reference);
	public abstract void moveupRelationInID(ID identifiable, IPVRelation relation);
	public abstract IPVRelation remRelationFromID(ID identifiable, IPVRelation relation);

	public abstract boolean hasRelationListOfID(ID identifiable);
	public abstract List<IPVRelation> getRelationListOfID(ID identifiable);

	public abstract boolean hasRelationOfIDWithID(ID identifiable, ID relationID);
	public abstract IPVRelation getRelationOfIDWithID(ID identifiable, ID relationID);
	/**
	 * Within one identifiable ID, relations are looked up by their own ID, by name or as the first
	 * entry.
	 */
	public abstract boolean hasRelationOfIDWithName(ID identifiable, String name);
	public abstract IPVRelation getRelationOfIDWithName(ID identifiable, String name);
	public abstract IPVRelation getFirstRelationOfID(ID identifiable);
	 
	public void refreshProperty(IPVProperty item, IPVProperty old) {

	}

	public abstract IPVProperty addProperty(IPVProperty property);
	public abstract IPVProperty addProperty(IPVProperty property, IPVProperty reference);
	public abstract void moveProperty(IPVProperty property, IPVProperty reference);
	public abstract void moveupProperty(IPVProperty property);
	public abstract IPVProperty remProperty(IPVProperty property);

	public abstract boolean hasPropertyList();
	public abstract List<IPVProperty> getPropertyList();

	public abstract boolean hasPropertyWithID(ID propertyID);
	public abstract IPVProperty getPropertyWithID(ID propertyID);
	public abstract IPVProperty getFirstProperty();
	public abstract boolean hasPropertyWithName(String name);
	public abstract IPVProperty getPropertyWithName(String name);
	 
	public void refreshVName(IPVVName item, IPVVName old) {

	}

	public abstract IPVVName addVName(IPVVName vName);
	public abstract IPVVName addVName(IPVVName vName, IPVVName reference);
	public abstract void moveVName(IPVVName vName, IPVVName reference);
	public abstract void moveupVName(IPVVName vName);
	public abstract IPVVName remVName(IPVVName vName);

	public abstract boolean hasVNameList();
	public abstract List<IPVVName> getVNameList();

	public abstract boolean hasVNameWithID(ID vNameID);
	public abstract IPVVName getVNameWithID(ID vNameID);
	public abstract IPVVName getFirstVName();
	 
	public void refreshDesc(IPVDesc item, IPVDesc old) {

	}

	public abstract IPVDesc addDesc(IPVDesc desc);
	public abstract IPVDesc addDesc(IPVDesc desc, IPVDesc reference);
	public abstract void moveDesc(IPVDesc desc, IPVDesc reference);
	public abstract void moveupDesc(IPVDesc desc);
	public abstract IPVDesc remDesc(IPVDesc desc);

	public abstract boolean hasDescList();
	public abstract List<IPVDesc> getDescList();

	public abstract boolean hasDescWithID(ID descID);
	public abstract IPVDesc getDescWithID(ID descID);
	public abstract IPVDesc getFirstDesc();
	 
	/**
	 *
	 * Return true if the argument is an IPVElement and the unique identifiers (ID) of both objects
	 * are equal. If the identifiers are not set, return true if and only
	 * if this is the same object as the argument.
	 * 
	 */
	@Override
	public boolean equals(Object object) {
		// Starts from the inherited equals answer, which is kept only when this element has no ID.
		boolean ret = super.equals(object);
		if (this.getID() != null) {
			// With an ID set, only another IPVElement with an equal ID matches.
			if (object instanceof IPVElement) {
				ret = this.getID().equals(((IPVElement) object).getID());
			} else {
				// Example: an element and a plain IPVNameable both with ID x are unequal here,
				// even though BaseNameable's check would accept the pair.
				ret = false;
			}
		}

		return ret;
	}

	/**
	 *
	 * Return the hash code for this instance which is based on the unique identifier
	 * of this object. If the unique identifier is not set, return the hash
	 * values for the object itself.
	 * 
	 */
	@Override
	public int hashCode() {
		// Matches equals: with an ID set, the ID's hash is used so equal-ID elements share it;
		// otherwise the inherited hash is kept.
		int ret = super.hashCode();
		if (this.getID() != null) {
			ret = this.getID().hashCode();
		}

		return ret;
	}
}
