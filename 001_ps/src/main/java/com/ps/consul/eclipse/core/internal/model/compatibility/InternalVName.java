/*
 * Abstract type combining BaseVName's implementation with the IPVVName interface, adding no
 * members.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.internal.model.gen.BaseVName;
import com.ps.consul.eclipse.core.model.IPVVName;

public abstract class InternalVName 
    extends BaseVName 
    implements IPVVName {
    
}
