/*
 * Abstract model root that adds version and type strings, an optional elements root ID and four
 * child collections (properties, descriptions, restriction sets and elements) to the identifiable
 * base, leaving all storage to subclasses. Each collection gets the same abstract operations: add,
 * alone or with a reference, move relative to a reference, moveup, rem, whole-list access and
 * lookup by ID or first entry. Only properties and elements can also be looked up by name.
 * Identity stays ID-based: equals and hashCode narrow the inherited ID comparison to IPVModel
 * peers.
 */
package com.ps.consul.eclipse.core.internal.model.gen;

import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.xml.ID;

import java.util.List;

public abstract class BaseConsulModel 
	extends BaseIdentifiable
	implements IPVModel {
	 
	/**
	 * Version and type have only get and set, with no has or unset pair, unlike the elements root
	 * ID below.
	 */
	public abstract String getVersion();
	public abstract String setVersion(String version);
	 
	public abstract String getType();
	public abstract String setType(String type);
	 
	/**
	 * Empty refresh callbacks like this one receive the new and the previous child and do nothing
	 * unless a subclass overrides them.
	 */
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
	 
	public void refreshRestSet(IPVRestSet item, IPVRestSet old) {

	}

	public abstract IPVRestSet addRestSet(IPVRestSet restSet);
	public abstract IPVRestSet addRestSet(IPVRestSet restSet, IPVRestSet reference);
	public abstract void moveRestSet(IPVRestSet restSet, IPVRestSet reference);
	public abstract void moveupRestSet(IPVRestSet restSet);
	public abstract IPVRestSet remRestSet(IPVRestSet restSet);

	public abstract boolean hasRestSetList();
	public abstract List<IPVRestSet> getRestSetList();

	public abstract boolean hasRestSetWithID(ID restSetID);
	public abstract IPVRestSet getRestSetWithID(ID restSetID);
	public abstract IPVRestSet getFirstRestSet();
	 
	/**
	 * The elements root ID is optional, so it has has and unset accessors besides get and set.
	 */
	public abstract ID getElementsRootID();
	public abstract ID setElementsRootID(ID rootID);
	public abstract boolean hasElementsRootID();
	public abstract ID unsetElementsRootID();
	
	public void refreshElement(IPVElement item, IPVElement old) {

	}

	public abstract IPVElement addElement(IPVElement element);
	public abstract IPVElement addElement(IPVElement element, IPVElement reference);
	public abstract void moveElement(IPVElement element, IPVElement reference);
	public abstract void moveupElement(IPVElement element);
	public abstract IPVElement remElement(IPVElement element);

	public abstract boolean hasElementList();
	public abstract List<IPVElement> getElementList();

	public abstract boolean hasElementWithID(ID elementID);
	public abstract IPVElement getElementWithID(ID elementID);
	public abstract IPVElement getFirstElement();
	public abstract boolean hasElementWithName(String name);
	public abstract IPVElement getElementWithName(String name);
	 
	/**
	 *
	 * Return true if the argument is an IPVModel and the unique identifiers (ID) of both objects
	 * are equal. If the identifiers are not set, return true if and only
	 * if this is the same object as the argument.
	 * 
	 */
	@Override
	public boolean equals(Object object) {
		// Starts from BaseIdentifiable's answer, which is object identity when no ID is set; that
		// answer survives only when this ID is null.
		boolean ret = super.equals(object);
		if (this.getID() != null) {
			// With an ID set, only another IPVModel with an equal ID matches.
			if (object instanceof IPVModel) {
				ret = this.getID().equals(((IPVModel) object).getID());
			} else {
				// Example: a model and an IPVElement both holding ID x are unequal here, although
				// BaseIdentifiable alone would call them equal.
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
		// Follows the same ID rule as equals: models with equal IDs share the ID's hash, and
		// without an ID the inherited identity-based hash stands.
		int ret = super.hashCode();
		if (this.getID() != null) {
			ret = this.getID().hashCode();
		}

		return ret;
	}
}
