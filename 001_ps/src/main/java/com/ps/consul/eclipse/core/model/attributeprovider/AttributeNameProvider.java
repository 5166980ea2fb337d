/*
 * Supplies a property's name as a value, with null for any object that is not a property; the
 * descriptor is a fixed string and the label comes from Messages.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVProperty;

public class AttributeNameProvider extends ValueProvider {

    public static String ATTRIBUTE_NAME = "Attribute Name";

    public String getValue(Object el) {
        String result = null;
        if (el instanceof IPVProperty) {
            result = ((IPVProperty)el).getName();
        }
        return result;
    }

    public String getAttributeDescriptor() {
        return ATTRIBUTE_NAME;
    }
    

    public String getLabel() {
        return Messages.AttributeNameProvider_label;
    }

}
