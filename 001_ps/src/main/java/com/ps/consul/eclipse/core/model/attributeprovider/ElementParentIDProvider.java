/*
 * Supplies the string form of an element's parent ID; the descriptor is fixed and the label comes
 * from Messages.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.xml.ID;

public class ElementParentIDProvider extends ValueProvider {
    
    public static String ELEMENT_PARENT_ID = "Parent Unique ID";
    
    public String getValue(Object el) {
        String result = null;
        if (el instanceof IPVElement) {
            ID id = ((IPVElement)el).getParentID();
            // Null is returned both for non-elements and for elements without a parent ID, so
            // callers cannot tell these cases apart from the result.
            if (id != null) {
                result = id.toString();
            }
        }
        return result;
    }
    
    public String getAttributeDescriptor() {
        return ELEMENT_PARENT_ID;
    }

    public String getLabel() {
        return Messages.ElementParentIDProvider_label;
    }
}
