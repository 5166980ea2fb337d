/*
 * Converts a description string in the context of a given model.
 */
package com.ps.consul.eclipse.core.model;

public interface IMimeDescAdapter {
	
	public String adaptDescription(String desc, IPVModel model);
}
