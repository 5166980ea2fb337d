/*
 * Gives a model its display name and its links to the model and core managers, and splits its rest
 * sets into constraints and restrictions by each set's isConstraint flag. The name comes from the
 * first constant of the "ps:name" property. The list getters filter getRestSetList into a new list
 * on every call and also put that list in the cache under a fixed key. The ID lookups go through
 * getRestSetWithID and treat a set of the wrong kind as absent.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.xml.ID;

import java.util.ArrayList;
import java.util.List;

public abstract class InternalConsulModel extends InternalTypeModelConsulModel implements IPVModel {
	/**
	 * Cache keys under which the filtered constraint and restriction lists are stored.
	 */
	private static final String CONSTRAINTLIST = "com.ps.consul.eclipse.internal.constraint.list";
	private static final String RESTRICTIONLIST = "com.ps.consul.eclipse.internal.restriction.list";
	private IModelManager m_ModelManager = null;
	private ICoreManager m_CoreManager = null;

	public String getName() {
		String name = null;
		// Yields an empty string, never null, when the property is missing, has no constants, or
		// its first constant's value is null.
		if (hasPropertyWithName("ps:name")) {
			IPVProperty property = getPropertyWithName("ps:name");
			if (!property.getConstantList().isEmpty()) {
				IPVConstant constant = property.getFirstConstant();
				name = constant.getValue();
			}
		}
		return (name == null) ? "" : name;
	}

	public IModelManager getManager() {
		return m_ModelManager;
	}

	public void setManager(IModelManager manager) {
		m_ModelManager = manager;
	}

	public ICoreManager getCoreManager()
	{
		return m_CoreManager;
	}
	public void setCoreManager(ICoreManager manager)
	{
		m_CoreManager = manager;
	}
	
	/**
	 * Builds the whole filtered list just to test whether it is empty, so the cost grows with the
	 * number of rest sets.
	 */
	public boolean hasConstraintSetList() {
		if (this.getConstraintSetList().isEmpty()) {
			return false;
		}
		return true;
	}

	public List<IPVRestSet> getConstraintSetList() {
		List<IPVRestSet> res = null;
		if (res == null) {
			res = new ArrayList<IPVRestSet>();
			List<IPVRestSet> list = getRestSetList();
			for (IPVRestSet restSet : list) {
				if (restSet.isConstraint()) {
					res.add(restSet);
				}
			}
			// Each call stores a fresh list under this key and replaces any earlier one; the order
			// follows getRestSetList.
			getCache().put(CONSTRAINTLIST, res);
			return res;
		} else {
			return res;
		}
	}

	/**
	 * Returns null both when no rest set has the ID and when the one found is a restriction, so
	 * callers can't tell the two cases apart.
	 */
	public IPVRestSet getConstraintSetWithID(ID value) {
		IPVRestSet restset = this.getRestSetWithID(value);
		if (restset != null) {
			if (!restset.isConstraint()) {
				restset = null;
			}
		}
		return restset;
	}

	public boolean hasRestrictionSetList() {
		if (this.getRestrictionSetList().isEmpty()) {
			return false;
		}
		return true;
	}

	public List<IPVRestSet> getRestrictionSetList() {
		List<IPVRestSet> res = null;
		if (res == null) {
			res = new ArrayList<IPVRestSet>();
			List<IPVRestSet> list = getRestSetList();
			for (IPVRestSet restSet : list) {
				if (!restSet.isConstraint()) {
					res.add(restSet);
				}
			}
			getCache().put(RESTRICTIONLIST, res);
			return res;
		} else {
			return res;
		}
	}

	/**
	 * Mirrors getConstraintSetWithID: null when the ID is absent or when the set found is a
	 * constraint.
	 */
	public IPVRestSet getRestrictionSetWithID(ID value) {
		IPVRestSet restset = this.getRestSetWithID(value);
		if (restset != null) {
			if (restset.isConstraint()) {
				restset = null;
			}
		}
		return restset;
	}

	public boolean hasConstraintSetWithID(ID value) {
		IPVRestSet restset = this.getRestSetWithID(value);
		if (restset != null) {
			if (restset.isConstraint()) {
				return true;
			}
		}
		return false;
	}

	public boolean hasRestrictionSetWithID(ID value) {
		IPVRestSet restset = this.getRestSetWithID(value);
		if (restset != null) {
			if (!restset.isConstraint()) {
				return true;
			}
		}
		return false;
	}

	public String getDesc(String lang, String mimetype) {
		return new MimeDescContainer(getDescList()).get(lang, mimetype);
	}

	public String getText() {
		return new MimeDescContainer(getDescList()).getText();
	}

	public String getText(String lang) {
		return new MimeDescContainer(getDescList()).getText(lang);
	}

	@Override
	public String toString() {
		// String.valueOf turns a null type into "null" instead of throwing; a model without a name
		// prints as, for example, "null - ''".
		return (new StringBuilder(String.valueOf(getType()))).append(" - '").append(getName()).append("'").toString();
	}

}
