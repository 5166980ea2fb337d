package com.ps.consul.eclipse.core.project;

import com.ps.xml.NodeEx;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;

/**
 * Description of a module and its parameters. Parameters are kept by name in declaration order. A
 * repeated name replaces the earlier value but keeps the earlier position: a, b, a gives order a,
 * b with the second a.
 */
public class Module {

    private String m_Name = ""; //$NON-NLS-1$

    private String m_Version = ""; //$NON-NLS-1$

    private String m_Include = null;

    private String m_Exclude = null;

    private String m_Description = ""; //$NON-NLS-1$

    private final Map<String, ModuleParameter> m_Parameters = new LinkedHashMap<String, ModuleParameter>();

    private String m_AdditionalParametersAllowed = null;

    /**
     * Construction of a new module. A <code>null</code> description keeps the
     * value "".
     * 
     * @param name
     * @param version
     * @param include
     *            - for now unused - only present
     * @param exclude
     *            - for now unused - only present
     * @param parameters
     *            - parameters of this module.
     */
    public Module(String name, String version, String include, String exclude, String description, List<ModuleParameter> parameters,
            final String addParamAllowed) {
        // clear existing lists.
        m_Parameters.clear();
        m_Name = name;
        m_Version = version;
        m_Include = include;
        m_Exclude = exclude;

        // A null description keeps the default "".
        m_Description = description == null ? m_Description : description;

        // The parameters list must not be null. When two parameters share a name, the last one
        // wins.
        for (ModuleParameter parameter : parameters) {
            m_Parameters.put(parameter.getName(), parameter);
        }

        m_AdditionalParametersAllowed = addParamAllowed;

    }
    
    /**
     * Create a module object from a parser node (XML).
     * 
     * @param moduleNode
     */
    Module(Node moduleNode) {
        refresh(moduleNode);
    }

    /**
     * Reinitialize this module from XML content.
     * 
     * @param moduleNode
     */
    private void refresh(Node moduleNode) {
        // clear existing lists.
        m_Parameters.clear();
        NodeEx ne = new NodeEx(moduleNode);
        m_Name = ne.getAttribute("name"); //$NON-NLS-1$
        m_Version = ne.getAttribute("version"); //$NON-NLS-1$
        // include and exclude stay null when the attribute is absent.
        if (ne.hasAttribute("include")) { //$NON-NLS-1$
            m_Include = ne.getAttribute("include"); //$NON-NLS-1$
        }
        if (ne.hasAttribute("exclude")) { //$NON-NLS-1$
            m_Exclude = ne.getAttribute("exclude"); //$NON-NLS-1$
        }

        NodeEx desc = ne.findEx("description"); //$NON-NLS-1$
        if (desc != null) {
            // The description stays "" when there is no description element.
            m_Description = desc.getContent();
        }

        // preset parameters.
        NodeEx paras = ne.findEx("parameters"); //$NON-NLS-1$
        Collection<Node> pars = paras.findAll("parameter"); //$NON-NLS-1$
        Iterator<Node> iter = pars.iterator();
        while (iter.hasNext()) {
            Node parameter = iter.next();
            ModuleParameter mp = new ModuleParameter(this, parameter);
            m_Parameters.put(mp.getName(), mp);
        }

        NodeEx addParas = ne.findEx("addparameters"); //$NON-NLS-1$
        if (addParas != null && addParas.getNode() != null) {
            NodeEx descNode = addParas.findEx("description");//$NON-NLS-1$
            if (descNode != null && descNode.getNode() != null) {
                // Additional parameters are enabled by the presence of this description, not its
                // wording. The same text is returned as the tooltip.
                m_AdditionalParametersAllowed = descNode.getContent();
            }
        }
    }

    /**
     * Create an instance template of this module. This allows us to set the
     * parameters of this template and use it as a template and recipe for the
     * execution of this module.
     */
    public ModuleInstance createInstance() {
        // Each call returns a new instance bound to this module.
        return new ModuleInstance(this);
    }

    public boolean additionalParametersAllowed() {
        if (m_AdditionalParametersAllowed != null) return true;
        return false;
    }

    public String getAdditionalParametersTooltip() {
        return m_AdditionalParametersAllowed;
    }

    public String getName() {
        return m_Name;
    }

    public String getVersion() {
        return m_Version;
    }

    public String getInclude() {
        return m_Include;
    }

    public String getExclude() {
        return m_Exclude;
    }

    public String getDescription() {
        return m_Description;
    }

    public ModuleParameter[] getParameters() {
        // Returns a new array in declaration order.
        return m_Parameters.values().toArray(new ModuleParameter[m_Parameters.size()]);
    }

    public ModuleParameter getParameter(String name) {
        return m_Parameters.get(name);
    }

    /**
     * Is this parameter allowed for this module?
     * 
     * @param name
     */
    public boolean parameterAllowed(String name) {
        // Declared names are always allowed. Other names are allowed only when additional
        // parameters are enabled.
        if (!m_Parameters.containsKey(name)) {
            if (additionalParametersAllowed() == false) {
                return false;
            }
        }
        return true;
    }

    public Set<String> getParameterNames() {
        // Returns a copy, so changing it does not affect this module. Its order is not kept.
        return new HashSet<String>(m_Parameters.keySet());
    }

}
