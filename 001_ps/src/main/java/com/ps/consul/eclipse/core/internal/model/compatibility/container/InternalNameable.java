/*
 * Abstract IPVNameable on top of the generated BaseNameable; its constructor implicitly runs
 * BaseNameable's no-argument constructor.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.container;

import com.ps.consul.eclipse.core.internal.model.gen.BaseNameable;
import com.ps.consul.eclipse.core.model.IPVNameable;

public abstract class InternalNameable extends BaseNameable 
	implements IPVNameable {

	public InternalNameable(IPVNameable copy) {
	}

}
