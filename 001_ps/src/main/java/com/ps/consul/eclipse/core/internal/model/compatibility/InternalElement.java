/*
 * Adds parent lookup, relation handling grouped by klass, and localized description and
 * visible-name access to generated elements. Every klass method first checks
 * hasRelationsWithKlass, then finds that klass's relations container and forwards to the matching
 * ID-based method with the container's ID. When the klass is absent, the write methods do nothing
 * and the read methods return null, false or a new empty list. Text lookups wrap the current
 * description or visible-name list in a new MimeDescContainer on each call.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.internal.model.gen.BaseElement;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.xml.ID;

import java.util.ArrayList;
import java.util.List;

public abstract class InternalElement extends BaseElement implements IPVElement {
	
	/**
	 * Shared empty ID that getParentID returns when there is no usable parent.
	 */
	private final static ID m_EmptyID = new ID(""); //$NON-NLS-1$
	
	public boolean hasParent() {
		// Counts as having a parent only when the "ps:parents" relations, with the "*" filter,
		// yield exactly one target; zero or several targets both give false.
		if (ModelLogic.getRelationTargets(this, "ps:parents", "*").size() == 1) //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		else
			return false;
	}
	
	/**
	 * Queries the targets again after hasParent and takes the first one. Its element part becomes
	 * the ID only when that target is local; otherwise the empty ID is returned. Example: a local
	 * target whose element part is "e1" yields new ID("e1").
	 */
	public ID getParentID() {
		ID res = m_EmptyID;
		if (hasParent()) {
			InternalTarget parent = null;
			List<IPVTarget> vec = ModelLogic.getRelationTargets(this, "ps:parents", "*"); //$NON-NLS-1$ //$NON-NLS-2$
			if(!vec.isEmpty())
			{
				parent = (InternalTarget) vec.iterator().next();
			if (parent != null && parent.isLocal()) {
					res = new ID(parent.getElementPart());
			}
			}
		}
		return res;
	}

	public void refreshRelationOfKlass(String value, IPVRelation item, IPVRelation old)
	{
		// Does nothing when the element has no relations of this klass.
		if(hasRelationsWithKlass(value))
			refreshRelationOfID(getRelationsWithKlass(value).getID(), item, old);
	}
	
	public Relation addRelationToKlass(String value,IPVRelation item) {
		Relation res = null;
		if(hasRelationsWithKlass(value))
		{
			// The cast requires the ID-based method to return a Relation; any other IPVRelation
			// type would throw ClassCastException here.
			res = (Relation) addRelationToID(getRelationsWithKlass(value).getID(), item);
		}
		return res;
	}
	
	public Relation addRelationToKlass(String value,IPVRelation item, IPVRelation prev) {
		Relation res = null;
		if(hasRelationsWithKlass(value))
		{
			// Same as the two-argument form, but passes prev through to addRelationToID.
			res = (Relation) addRelationToID(getRelationsWithKlass(value).getID(), item, prev);
		}
		return res;
	}
	
	public void moveRelationInKlass(String value,IPVRelation item, IPVRelation prev) {
		if(hasRelationsWithKlass(value))
		{
			moveRelationInID(getRelationsWithKlass(value).getID(), item, prev);
		}
	}
	
	public Relation remRelationFromKlass(String value,IPVRelation item) {
		Relation res = null;
		if(hasRelationsWithKlass(value))
		{
			res = (Relation) remRelationFromID(getRelationsWithKlass(value).getID(), item);
		}
		return res;
	}
	
	public List<IPVRelation> getRelationListOfKlass(String value) {
		// Starts with a new empty list, so callers never get null when the klass is absent.
		List<IPVRelation> list = new ArrayList<IPVRelation>();
		if(hasRelationsWithKlass(value))
		{
			list = getRelationsWithKlass(value).getRelationList();
		}
		return list;
	}
	
	/**
	 * Returns null when the klass is absent; otherwise returns whatever getRelationOfIDWithID
	 * gives for the container's ID.
	 */
	public IPVRelation getRelationOfKlassWithID(String klass, ID value) {
		IPVRelation res = null;
		if(hasRelationsWithKlass(klass)) 
		{
		res = getRelationOfIDWithID(getRelationsWithKlass(klass).getID(),
				value);
		}
		return res;
	}


	public IPVRelation getRelationOfKlassWithName(String klass, String value) {
		IPVRelation res = null;
		if(hasRelationsWithKlass(klass)) 
		{
		res = getRelationOfIDWithName(getRelationsWithKlass(klass).getID(),
				value);
		}
		return res;
	}

	public boolean hasRelationOfKlassWithID(String klass, ID value) {
		// Stays false when the klass is absent, without consulting the ID-based check.
		boolean res = false;
		if(hasRelationsWithKlass(klass)) 
		{
		res = hasRelationOfIDWithID(getRelationsWithKlass(klass).getID(),
				value);
		}
		return res;
	}

	public boolean hasRelationOfKlassWithName(String klass, String value) {
		boolean res = false;
		if(hasRelationsWithKlass(klass)) 
		{
		res = hasRelationOfIDWithName(getRelationsWithKlass(klass).getID(),
				value);
		}
		return res;
	}
	
	public String getDesc(String language, String mimetype) {
		return new MimeDescContainer(getDescList()).get(language, mimetype);
	}
	
	public String getText() {
		return (new MimeDescContainer(getDescList())).getText();
	}
	
	public String getText(String language) {
		return (new MimeDescContainer(getDescList())).getText(language);
	}
	
	/**
	 * Visible-name lookups use the same container logic as descriptions but read getVNameList.
	 */
	public String getVName() {
		return (new MimeDescContainer(getVNameList())).getText();
	}

	public String getVName(String language, String mimetype) {
		return new MimeDescContainer(getVNameList()).get(language, mimetype);
	}

	public String getVName(String language) {
		return (new MimeDescContainer(getVNameList())).getText(language);
	}
	
}
