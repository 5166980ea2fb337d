/*
 * Supplies an element's name as an attribute value. getValue returns the name of an IPVElement and
 * null for null or any other object, getAttributeDescriptor returns the fixed key "Unique Name",
 * and getLabel returns a localized label from Messages.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;

/**
 * Provider for unique name.
 *
 */
public class ElementUniqueNameProvider extends ValueProvider
{
    /** the provider name */
    public static String ELEMENT_UNIQUE_NAME = "Unique Name";

    /**
     * Extract the unique name from the given object.
     *
     */
    public String getValue(final Object el)
    {
        String result = null;
        if (el instanceof IPVElement) {
            result = ((IPVElement)el).getName();
        }
        return result;
    }

    public String getAttributeDescriptor()
    {
        return ELEMENT_UNIQUE_NAME;
    }

    @Override
    public String getLabel()
    {
        return Messages.ElementUniqueNameProvider_label;
    }
}
