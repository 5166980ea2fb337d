/*
 * Builds a one-line text for a script container. getValue joins the container's name, taken
 * through getName, with the content of its first script, taken through getScriptValue. It returns
 * an empty string for anything that is not an IPVScriptContainer. Both helpers are protected, so
 * subclasses can change how each part is obtained.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVNameable;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVScriptContainer;

/**
 * Provider for the IPVScriptContainer object.
 *
 */
public class ScriptContainerValueProvider extends ValueProvider
{

    public static String SCRIPT_CONTAINER_VALUE = "Script Container Value";

    public ScriptContainerValueProvider()
    {
    }

    public String getValue(final Object el)
    {
        String result = "";
        if (el instanceof IPVScriptContainer) {
            IPVScriptContainer container = (IPVScriptContainer)el;
            String name = getName(container);
            if ((name != null) && (name.length() > 0)) {
                // The name and its separator are added only when the name is non-empty. For
                // example, name "init" with content "x=1" gives "init: x=1", while an unnamed
                // container gives just "x=1".
                result += name + ": ";
            }
            result += getScriptValue(container.getFirstScript());
        }
        return result;
    }

    protected String getScriptValue(final IPVScript script)
    {
        String result = "";
        if ((script != null)) {
            result = script.getContent();
        }
        return result;
    }

    protected String getName(final IPVScriptContainer container)
    {
        String result = "";
        if (container instanceof IPVNameable) {
            result = ((IPVNameable)container).getName();
        }
        return result;
    }

    public String getAttributeDescriptor()
    {
        return SCRIPT_CONTAINER_VALUE;
    }
}
