/*
 * Supplies an element's description text, with null for anything that is not an element.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;

public class ElementDescriptionProvider extends ValueProvider {

    public static String ELEMENT_DESCRIPTION= "Description";

    public String getValue(Object el) {
        String result = null;
        if (el instanceof IPVElement) {
            result = ((IPVElement)el).getText();
            // Falls back to the element's text/html description when the plain text is null or
            // empty; the null first argument is passed to getDesc as it is.
            if (result == null || "".equals(result)) {
                result = ((IPVElement)el).getDesc(null, "text/html");
            }
        }
        return result;
    }

    public String getAttributeDescriptor() {
        return ELEMENT_DESCRIPTION;
    }
 
    public String getLabel() {
        return Messages.ElementDescriptionProvider_label;
    }

}
