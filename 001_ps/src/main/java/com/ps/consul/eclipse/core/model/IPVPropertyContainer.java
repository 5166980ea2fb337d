/*
 * A property container that is also identifiable.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IPropertyContainerAPI;

public interface IPVPropertyContainer extends IPropertyContainerAPI, IPVIdentifiable {

}
