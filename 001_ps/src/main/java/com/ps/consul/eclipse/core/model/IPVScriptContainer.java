/*
 * An identifiable, describable container of scripts.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IScriptContainerAPI;

public interface IPVScriptContainer extends IScriptContainerAPI, IPVIdentifiable, IPVDescriptable {

}
