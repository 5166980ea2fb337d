/*
 * A relation that is describable, holds properties and has a klass string.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IRelationAPI;

public interface IPVRelation extends IRelationAPI, IPVDescriptable, IPVPropertyContainer {
	
	public String getKlass();
}
