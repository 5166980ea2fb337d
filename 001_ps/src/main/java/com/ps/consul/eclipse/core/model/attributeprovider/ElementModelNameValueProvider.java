/*
 * Supplies the name of the model containing an element, or an empty string for anything that is
 * not an element and for elements without a model container.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;

public class ElementModelNameValueProvider extends ValueProvider {

    public static final String LABEL = "Model";
    /**
     * Lazily created shared instance, exposed only as IValueProvider; the private constructor
     * makes getInstance the only way to obtain one.
     */
    private static IValueProvider m_Instance = null;

    /**
     * Instance method
     * @return
     */
    public static IValueProvider getInstance() {
        if (m_Instance == null) {
            m_Instance = new ElementModelNameValueProvider();
        }
        return m_Instance;
    }

    private ElementModelNameValueProvider() {
    }

    public String getValue(Object o) {
        String result = "";

        if (o instanceof IPVElement) {
            IPVElement e = (IPVElement)o;
            IPVModel model = e.getModelContainer();
            // An element without a model container keeps the empty string rather than null.
            if (model != null) {
                result = model.getName();
            }
        }

        return result;
    }

    public String getAttributeDescriptor() {
        return LABEL;
    }
    

    public String getLabel() {
        return Messages.ElementModelNameValueProvider_label;
    }

}
