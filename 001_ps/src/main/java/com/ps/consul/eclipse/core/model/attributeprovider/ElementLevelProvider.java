/*
 * Supplies an element's level text from ModelLogic.getElementLevel, passing a number for the model
 * the element comes from. init records these numbers by model ID, and getValue looks them up
 * through the element's model container.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.ConsulValueProvider;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;

import java.util.HashMap;

public class ElementLevelProvider extends ConsulValueProvider {

    public static final String LABEL = "Level";

    public String getAttributeDescriptor() {
        return LABEL;
    }
    

    public String getLabel() {
        return Messages.ElementLevelProvider_label;
    }
    
    /**
     * Model ID mapped to its 1-based position in the array given to init.
     */
    HashMap<String, Integer> m_ModelLevels = new HashMap<String, Integer>();
    
    @Override
    public void init(IPVModel[] models, IPVVariantModel[] vdm, IVariantResult[] results) {
        // Passes null instead of the results, so the superclass never receives them.
        super.init(models, vdm, null);
        
        // A null model array keeps the previous mapping.
        if (models != null) {
            m_ModelLevels.clear();
            
            // Example: models A and B map to 1 and 2; a single model gets no entry, so its
            // elements get 0.
            if (models.length > 1) {
                for (int i = 0; i < models.length; i++) {
                    m_ModelLevels.put(models[i].getID().toString(), new Integer(i+1));
                }
            }
        }
    }
    
    private int getModelLevel(IPVElement e) {
        Integer i = m_ModelLevels.get(e.getModelContainer().getID().toString());
        // Models missing from the last init give 0; an element without a model container makes
        // this throw NullPointerException.
        return i == null ? 0 : i.intValue();
    }
    
    public String getValue(Object o) {
        String result = "";
        if (o instanceof IPVElement) {
            IPVElement e = (IPVElement)o;
            result = ModelLogic.getElementLevel(e, getModelLevel(e));
        }
        return result;
    }
}
