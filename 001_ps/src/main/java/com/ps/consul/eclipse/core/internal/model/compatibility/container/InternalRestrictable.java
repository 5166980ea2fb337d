/*
 * Abstract IPVRestrictable on top of the generated BaseRestrictable; its constructor implicitly
 * runs BaseRestrictable's no-argument constructor.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.container;

import com.ps.consul.eclipse.core.internal.model.gen.BaseRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestrictable;

public abstract class InternalRestrictable extends BaseRestrictable 
	implements IPVRestrictable {

	public InternalRestrictable(IPVRestrictable copy) {
	}
}
