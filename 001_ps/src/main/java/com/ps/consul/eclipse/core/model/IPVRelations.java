/*
 * A relations type that adds no members to the generated API.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IRelationsAPI;

public interface IPVRelations extends IRelationsAPI {

}
