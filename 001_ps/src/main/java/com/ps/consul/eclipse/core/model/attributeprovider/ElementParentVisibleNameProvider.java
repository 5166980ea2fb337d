/*
 * Supplies the visible name of an element's parent by finding the parent through its ID in the
 * element's own model and passing it to the inherited ElementVisibleNameProvider.getValue.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;

public class ElementParentVisibleNameProvider extends
        ElementVisibleNameProvider {

    public static String ELEMENT_PARENT_VISIBLE_NAME = "Parent Visible Name";
    
    public String getValue(Object el) {
        // Stays null for non-elements, for elements without a parent and for elements whose model
        // container is null.
        String result = null;
        if (el instanceof IPVElement) {
            IPVElement e = (IPVElement)el;
            if(e.hasParent()) {
                IPVModel model = e.getModelContainer();
                if (model != null) {
                    IPVElement p = model.getElementWithID(e.getParentID());
                    result = super.getValue(p);
                }
            }
        }
        return result;
    }
    
    public String getAttributeDescriptor() {
        return ELEMENT_PARENT_VISIBLE_NAME;
    }

    public String getLabel() {
        return Messages.ElementParentVisibleNameProvider_label;
    }
}
