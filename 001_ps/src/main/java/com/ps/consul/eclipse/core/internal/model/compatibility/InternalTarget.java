/*
 * Reads a target reference from the element content and splits it with TargetResolver into a model
 * part and an element part.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.internal.model.gen.BaseTarget;
import com.ps.consul.eclipse.core.model.IPVTarget;

public abstract class InternalTarget extends BaseTarget implements IPVTarget {

	public String getTarget() {
		return getContent();
	}
	
	public boolean isLocal() {
		boolean res = false;
		// A target is local if the resolver marks it so, or if its model part equals the ID of the
		// model containing it; because of ||, the container is consulted only when the resolver
		// says no.
		res = TargetResolver.isLocalTarget(getTarget())||getModelPart().equals(getModelContainer().getID().toString());
		return res;
	}
	
	public String getModelPart() {
		return TargetResolver.getModelPart(getTarget());
	}
	
	public String getElementPart() {
		return TargetResolver.getElementPart(getTarget());
	}
}
