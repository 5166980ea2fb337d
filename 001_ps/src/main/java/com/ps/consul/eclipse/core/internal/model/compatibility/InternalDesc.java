package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.internal.model.gen.BaseDesc;
import com.ps.consul.eclipse.core.model.IPVDesc;

/**
 * Adds nothing to BaseDesc. It only joins the base to the IPVDesc interface.
 */
public abstract class InternalDesc extends BaseDesc implements IPVDesc {

}
