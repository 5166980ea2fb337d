/*
 * A script item that exposes its code as a string.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IScriptAPI;

public interface IPVScript extends IScriptAPI {
    public String getCode();
}
