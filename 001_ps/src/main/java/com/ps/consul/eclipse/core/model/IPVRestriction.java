/*
 * A restriction that is describable and holds scripts and properties.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IRestrictionAPI;

public interface IPVRestriction extends IRestrictionAPI, IPVDescriptable, IPVScriptContainer, IPVPropertyContainer {

}
