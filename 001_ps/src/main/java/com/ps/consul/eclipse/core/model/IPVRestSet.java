/*
 * A restriction set type that adds no members to the generated API.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IRestSetAPI;

public interface IPVRestSet extends IRestSetAPI {

}
