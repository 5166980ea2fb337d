/*
 * A restrictable type. ConditionHasher indexes these items by their restriction ID.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IRestrictableAPI;

public interface IPVRestrictable extends IRestrictableAPI {

}
