/*
 * Joins the generated rest set base class to IPVRestSet and adds no behaviour.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.internal.model.gen.BaseRestSet;
import com.ps.consul.eclipse.core.model.IPVRestSet;

public abstract class InternalRestSet extends BaseRestSet implements IPVRestSet {

}
