/*
 * A calculation item that is describable and can hold scripts.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.ICalculateAPI;

public interface IPVCalculate extends ICalculateAPI, IPVDescriptable, IPVScriptContainer {
}
