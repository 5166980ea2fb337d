/*
 * Abstract IPVPropertyContainer built on the Identifiable container class; its constructor passes
 * the source IPVIdentifiable unchanged to Identifiable's constructor.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.container;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVPropertyContainer;
import com.ps.consul.eclipse.core.model.pv.container.Identifiable;

public abstract class InternalPropertyContainer extends Identifiable 
	implements IPVPropertyContainer {

	public InternalPropertyContainer(IPVIdentifiable copy) {
		super(copy);
	}

}
