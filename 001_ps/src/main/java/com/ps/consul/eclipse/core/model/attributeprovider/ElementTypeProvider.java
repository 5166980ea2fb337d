/*
 * Supplies an element's type, with null for anything that is not an element; the parent-type
 * provider reuses getValue for an element's parent.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;

public class ElementTypeProvider extends ValueProvider {

    public static String ELEMENT_TYPE = "Type";

    public String getValue(Object el) {
        String result = null;
        if (el instanceof IPVElement) {
            IPVElement e = (IPVElement)el;
            result = getType(e);
        }
        return result;
    }
    
    private String getType(IPVElement e) {
        String t = e.getType();
        // Falls back to the element's class when the type is null or empty, so an element without
        // a type still shows its class.
        if (t == null || t.length() == 0) {
            t = e.getKlass();
        }
        return t;
    }

    public String getAttributeDescriptor() {
        return ELEMENT_TYPE;
    }

    public String getLabel() {
        return Messages.ElementTypeProvider_label;
    }
}
