/*
 * Supplies an element's unique ID as a string, with null for anything that is not an element.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;

public class ElementIDProvider extends ValueProvider {

    public static String ELEMENT_ID = "Unique ID";

    public String getValue(Object el) {
        String result = null;
        if (el instanceof IPVElement) {
            // Needs every element to have an ID: a null from getID makes toString throw
            // NullPointerException.
            result = ((IPVElement)el).getID().toString();
        }
        return result;
    }

    public String getAttributeDescriptor() {
        return ELEMENT_ID;
    }
    

    public String getLabel() {
        return Messages.ElementIDProvider_label;
    }

}
