/*
 * Binds the generated relations container class to the IPVRelations interface, adding no members
 * of its own.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.internal.model.gen.BaseRelations;
import com.ps.consul.eclipse.core.model.IPVRelations;

public abstract class InternalRelations extends BaseRelations implements IPVRelations {

}
