/*
 * Supplies an element's class string from getKlass, with null for anything that is not an element;
 * the descriptor is the fixed text Class and the label comes from Messages.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;

public class ElementClassProvider extends ValueProvider {

    public final static String ELEMENT_CLASS = "Class";

    public String getValue(Object el) {
        String result = null;
        if (el instanceof IPVElement) {
            result = ((IPVElement)el).getKlass();
        }
        return result;
    }

    public String getAttributeDescriptor() {
        return ELEMENT_CLASS;
    }
    

    public String getLabel() {
        return Messages.ElementClassProvider_label;
    }

}
