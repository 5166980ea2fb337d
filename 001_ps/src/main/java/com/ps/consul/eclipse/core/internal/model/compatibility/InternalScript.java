/*
 * Exposes a script's code as the unmodified content string held by the generated base script.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.internal.model.gen.BaseScript;
import com.ps.consul.eclipse.core.model.IPVScript;

public abstract class InternalScript extends BaseScript implements IPVScript {
	
	public String getCode() {
		return getContent();
	}
	
}
