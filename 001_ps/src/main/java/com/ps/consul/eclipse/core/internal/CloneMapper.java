/*
 * Finds, for a cloned element and its properties, relations and targets, the matching objects in
 * the original model. An element's original ID is the element part of the first target that
 * ModelLogic.getTargetsOfClassWithType returns for ps:references and ps:instanceOf. A child's
 * original ID is derived by removing the prefix by which the clone element's ID differs from the
 * original's. Found IDs are cached per clone ID.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Internal class that maps clone IDs to the ID of their original.
 */
public class CloneMapper {
	private IPVModel m_Model = null;

	private final Map<ID, ID> m_OriginalCloneMap = new HashMap<ID, ID>();
	private final Map<ID, ID> m_OrgCloneMap = new HashMap<ID, ID>();

	public CloneMapper(IPVModel originalModel) {
		m_Model = originalModel;
	}

	/**
	 * Returns the :instanceOf relation target
	 * 
	 * @return the :instanceOf relation target, or null, if the element is not a
	 *         clone.
	 */
	protected IPVTarget getCloneTarget(IPVElement e) {
		IPVTarget result = null;
		List<IPVTarget> targets = ModelLogic.getTargetsOfClassWithType(e, "ps:references", "ps:instanceOf");
		if (targets != null && !targets.isEmpty())
			result = targets.iterator().next();
		return result;
	}

	protected ID getOriginalID(IPVElement cloneElement) {
		ID result = m_OriginalCloneMap.get(cloneElement.getID());
		// An element without such a target is treated as its own original and maps to its own ID.
		if (result == null) {
			IPVTarget target = getCloneTarget(cloneElement);
			ID eid = target != null ? new ID(target.getElementPart()) : cloneElement.getID();
			result = eid;
			m_OriginalCloneMap.put(cloneElement.getID(), result);
		}
		return result;
	}
	
	/** 
	 * Returns the original element for a clone
	 */
	public IPVElement getOriginalElement(IPVElement cloneElement) {
		return m_Model.getElementWithID(getOriginalID(cloneElement));
	}

	public IPVProperty getOriginalProperty(IPVProperty cloneProperty, IPVElement original) {
		IPVElement cloneElement = (IPVElement) cloneProperty.getParentContainer();
		return original.getPropertyWithID(getOrgID(cloneProperty.getID(), cloneElement));
	}

	public IPVRelations getOriginalRelations(IPVRelations cloneRelations, IPVElement original) {
		IPVElement cloneElement = (IPVElement) cloneRelations.getParentContainer();
		return original.getRelationsWithID(getOrgID(cloneRelations.getID(), cloneElement));
	}

	/**
	 * Walks up from relation to relations to element and resolves the parent relations in the
	 * original first; returns null when that container has no counterpart.
	 */
	public IPVRelation getOriginalRelation(IPVRelation cloneRelation, IPVElement original) {
		IPVRelations cloneRelations = (IPVRelations) cloneRelation.getParentContainer();
		IPVElement cloneElement = (IPVElement) cloneRelations.getParentContainer();
		IPVRelations orgRelations = getOriginalRelations(cloneRelations, original);
		return orgRelations == null ? null : orgRelations.getRelationWithID(getOrgID(cloneRelation.getID(), cloneElement));
	}

	public IPVTarget getOriginalTarget(IPVTarget cloneTarget, IPVElement original) {
		IPVRelation cloneRelation = (IPVRelation) cloneTarget.getParentContainer();
		// A target's parent is a relation, whose parent is a relations container, whose parent is
		// the element.
		IPVElement cloneElement = (IPVElement) cloneRelation.getParentContainer().getParentContainer();
		IPVRelation orgRelation = getOriginalRelation(cloneRelation, original);
		return orgRelation == null ? null : orgRelation.getTargetWithID(getOrgID(cloneTarget.getID(), cloneElement));
	}

	/**
	 * Example: original element ID e1 and clone element ID c_e1 give the prefix c_, so clone child
	 * ID c_p7 maps to p7. If the clone element ID does not end with the original ID, or the child
	 * ID lacks the prefix, a RuntimeException is logged and null is returned.
	 */
	private ID getOrgID(ID cloneID, IPVElement cloneElement) {
		ID result = m_OrgCloneMap.get(cloneID);
		if (result == null) {
			String oid = getOriginalID(cloneElement).toString();
			String pid = cloneElement.getID().toString();
			if (pid.endsWith(oid)) {
				String prefix = pid.substring(0, pid.length() - oid.length());
				if (cloneID.toString().startsWith(prefix))
					result = new ID(cloneID.toString().substring(prefix.length()));
				else
					Logger.log(new RuntimeException(
							MessageFormat.format(Messages.CloneMapper_log0, prefix, cloneID)));
			} else
				Logger.log(new RuntimeException(
						MessageFormat.format(Messages.CloneMapper_log1, oid, pid)));
			// Keyed by the child ID alone, so once a child ID is mapped it keeps that mapping
			// whatever element is passed later.
			m_OrgCloneMap.put(cloneID, result);
		}
		return result;
	}
}
