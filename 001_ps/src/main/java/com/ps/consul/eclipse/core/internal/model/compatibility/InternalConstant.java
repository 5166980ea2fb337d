/*
 * Exposes a constant's value as the raw content string of the generated base constant, with no
 * conversion.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.internal.model.gen.BaseConstant;
import com.ps.consul.eclipse.core.model.IPVConstant;

public abstract class InternalConstant extends BaseConstant implements IPVConstant {
	

	public String getValue() {
		return getContent();
	}
	
	

}
