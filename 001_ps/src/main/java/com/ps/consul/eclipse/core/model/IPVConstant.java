/*
 * A constant item that exposes its value as a string.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IConstantAPI;

public interface IPVConstant extends IConstantAPI {
	public String getValue();
}
