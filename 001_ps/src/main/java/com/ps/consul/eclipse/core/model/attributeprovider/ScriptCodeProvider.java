/*
 * Exposes a script's content as the attribute value "Script Code". getValue yields the content of
 * an IPVScript and null for null or any other object.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVScript;

/**
 * Provider for the content of a script.
 *
 */
public class ScriptCodeProvider extends ValueProvider
{
    public String getValue(final Object el)
    {
        String result = null;
        if ((el != null) && (el instanceof IPVScript)) {
            result = ((IPVScript)el).getContent();
        }
        return result;
    }

    public String getAttributeDescriptor()
    {
        return "Script Code";
    }
}
