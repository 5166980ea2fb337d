/*
 * A target given as a string, with a local flag and separate model and element parts.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.ITargetAPI;

public interface IPVTarget extends ITargetAPI {
	
	public String getTarget();
	
	public boolean isLocal();
	
	public String getModelPart();
	
	public String getElementPart();
}
