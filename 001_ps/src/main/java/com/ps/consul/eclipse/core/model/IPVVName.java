/*
 * A vname item that is also a MIME description.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IVNameAPI;

public interface IPVVName extends IVNameAPI, IPVMimeDesc {
}
