/*
 * Produces the display text of a constant value. For a constant inside a model, it reads that
 * model's type model and, depending on the constant's type, resolves the value through a
 * reference-label provider, converts it with XMLDateFormat.toLocalDateTime, or returns it
 * unchanged. Anything else, including a constant without a model container, yields an empty
 * string. One lazily created instance is shared, and its fields hold per-call state.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.typemodel.TypeModel;
import com.ps.xml.XMLDateFormat;

import java.text.ParseException;

public class AttributeConstantValueProvider extends ValueProvider {

    public static final String LABEL = "Constant Value";
    /**
     * Turns a referenced value into a label; it is bound to the constant's model only while
     * getValue runs and is set back to no model afterwards.
     */
    ReferenceLabelValueProvider
    m_Prov = new ReferenceLabelValueProvider((IPVModel) null);
    /**
     * Type model of the most recent constant's container; it is overwritten on each call and stays
     * set afterwards.
     */
    TypeModel m_Model = null;

    private static AttributeConstantValueProvider m_Instance = null;

    /**
     * Gets an instance of the provider
     * 
     * @return
     */
    public static AttributeConstantValueProvider getInstance() {
        if (m_Instance == null) {
            m_Instance = new AttributeConstantValueProvider();
        }
        return m_Instance;
    }

    /**
     * Prevent singleton immediate creation
     */
    private AttributeConstantValueProvider() {
    }

    public String getValue(Object el) {
        String result = "";
        
        if (el instanceof IPVConstant) {
            IPVConstant c = (IPVConstant) el;
            IPVModel model = c.getModelContainer();
            if (model != null) {
                
                // Binds the label helper to the constant's own model before resolving, so
                // references are looked up in that model.
                m_Prov.changeLocalModel(model);
                
                setTypeModel(model);

                if (ModelLogic.isInstanceOf(m_Model, c.getType(), "ps:element", "ps:attribute")) {
                    result = m_Prov.getValue(c.getValue());
                } else {
                    // Datetime values are converted for display; when the stored text does not
                    // parse, the raw value is shown rather than failing.
                    if (ModelLogic.isInstanceOf(m_Model, c.getType(), "ps:datetime", "ps:attribute")) {
                        try {
                            result = XMLDateFormat.toLocalDateTime(c.getValue());
                        } catch (ParseException e) {
                            result = c.getValue();
                        }
                            
                    } else {
                        result = c.getValue();
                    }
                }
                // Unbinds the helper so the shared instance holds no model between calls.
                m_Prov.changeLocalModel((IPVModel) null);    
            }
        }
        return result;
    }

    private void setTypeModel(IPVModel model) {
        m_Model = model.getTypeModel();
    }

    public String getAttributeDescriptor() {
        return LABEL;
    }

}
