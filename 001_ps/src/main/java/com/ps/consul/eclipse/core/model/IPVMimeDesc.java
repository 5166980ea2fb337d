/*
 * A MIME description type that adds nothing to the generated API.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IMimeDescAPI;

public interface IPVMimeDesc extends IMimeDescAPI {
}
