/*
 * Abstract IPVIdentifiable on top of the generated BaseIdentifiable; its constructor takes an
 * IPVIdentifiable and implicitly runs BaseIdentifiable's no-argument constructor.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.container;

import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;

public abstract class InternalIdentifiable extends BaseIdentifiable 
	implements IPVIdentifiable {

	public InternalIdentifiable(IPVIdentifiable copy) {
	}
}
