/*
 * Describes one model linked into a variant model: its name, the variant model, its configuration
 * space, a transformation configuration name, an optional instance element and an ID-to-ID map.
 * The first constructor wraps a model that is already open and leaves the variation type unset.
 * The second opens the referenced model through the manager and always sets a variation type, so
 * useConnectionElement is true only for objects that the second constructor built.
 */
package com.ps.consul.eclipse.core.internal.modularization;

import com.ps.consul.eclipse.core.ModelFinder;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.xml.ID;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;

public class LinkedVariantModel {

    private final String    m_Name;
    private final IPVVariantModel  m_Model;
    private String         m_VariationType = null;
    private ConfigSpace     m_CS = null;
    /**
     * Returns the live map, not a copy, so callers fill and read the same entries.
     */
    public Map<ID,ID>       getMapping() {
        return m_Mapping;
    }
    private final Map<ID,ID> m_Mapping = new HashMap<ID,ID>();
	private String           m_TransformationConfiguration = "Default";
	private IPVElement m_InstanceElement = null;

    public LinkedVariantModel(IPVVariantModel model, String tc) throws CoreException {
        m_Model = model;
        m_Name = model.getName();
        m_CS = ModelFinder.getConfigSpace(model,null);
        m_TransformationConfiguration = tc;
    }

    public LinkedVariantModel(IPVVariantModel vdm,ModelInfo model, ConfigSpace cs, IPVElement instanceelem,
    		String vartype, String tc) throws CoreException {
        m_Model = (model == null) ? null : (IPVVariantModel)vdm.getManager().openReferencedModel(vdm,model.getID());
        // At least one of model and instanceelem must be non-null, since otherwise m_Model is null
        // when its name is read here.
        m_Name = (instanceelem != null) ? instanceelem.getName() : m_Model.getName();
        m_VariationType = (vartype != null) ? vartype : "ps:optional";
        m_CS = cs;
        m_TransformationConfiguration = tc;
        m_InstanceElement = instanceelem;
    }

    public IPVElement getInstanceElement() {
		return m_InstanceElement;
	}

    public String getTransformationConfiguration() {
		return m_TransformationConfiguration;
	}

    public String getName() {
        return m_Name;
    }

    public boolean useConnectionElement() {
        if ( m_VariationType != null ) {
            return true;
        }
        else {
            return false;
        }
    }

    public String getVariationType() {
        // The type is unset only after the first constructor, and there "ps:mandatory" is
        // reported.
        return (m_VariationType == null) ?
                "ps:mandatory" :
                m_VariationType;
    }

    public IPVVariantModel getModel() {
        return m_Model;
    }

    public ConfigSpace getConfigSpace() {
        return m_CS;
    }
}
