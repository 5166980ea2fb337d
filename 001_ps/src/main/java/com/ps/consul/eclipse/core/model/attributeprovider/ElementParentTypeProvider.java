/*
 * Supplies the type of an element's parent by finding the parent in the element's model and
 * reusing ElementTypeProvider's rule of type with class as fallback.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;

public class ElementParentTypeProvider extends ElementTypeProvider {

    public static String ELEMENT_PARENT_TYPE = "Parent Type";
    
    public String getValue(Object el) {
        // Stays null for non-elements, elements without a parent and elements without a model
        // container.
        String result = null;
        if (el instanceof IPVElement) {
            IPVElement e = (IPVElement)el;
            if(e.hasParent()) {
                IPVModel model = e.getModelContainer();
                if (model != null) {
                    IPVElement p = model.getElementWithID(e.getParentID());
                    // If getElementWithID returns null, the inherited getValue returns null, since
                    // null is not an IPVElement.
                    result = super.getValue(p);
                }
            }
        }
        return result;
    }
    
    public String getAttributeDescriptor() {
        return ELEMENT_PARENT_TYPE;
    }

    public String getLabel() {
        return Messages.ElementParentTypeProvider_label;
    }
}
