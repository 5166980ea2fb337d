/*
 * Abstract IPVScriptContainer built on the Descriptable container class; its constructor passes
 * the source IPVDescriptable unchanged to Descriptable's constructor.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.container;

import com.ps.consul.eclipse.core.model.IPVDescriptable;
import com.ps.consul.eclipse.core.model.IPVScriptContainer;
import com.ps.consul.eclipse.core.model.pv.container.Descriptable;

public abstract class InternalScriptContainer extends Descriptable 
	implements IPVScriptContainer {

	public InternalScriptContainer(IPVDescriptable copy) {
		super(copy);
	}

}
