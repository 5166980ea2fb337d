/*
 * Holds one module parameter's name, type, description, optional flag, allowed literal values and
 * default value. The data is either passed in directly or read from a parameter XML node, and the
 * class exposes it through getters only.
 */
package com.ps.consul.eclipse.core.project;

import com.ps.xml.NodeEx;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Node;

public class ModuleParameter {

    Module m_Module = null;
    String m_Name = "";
    String m_Type = "";
    String m_DefaultValue = null;
    boolean m_Optional = false;
    String m_Description = "";
    Vector<String> m_Values = new Vector<String>();
    
    /**
     * values must not be null, since its elements are copied into the parameter's own list; a null
     * description keeps the empty default, while defaultValue is stored as given, null included.
     */
    public ModuleParameter(Module module, String name, String type, String description, List<String> values, String defaultValue, boolean optional) {
        m_Module = module;
        m_Values.clear();
        m_Name = name;
        m_Type = type;
        m_Description = description != null ? description : m_Description;
        m_Values.addAll(values);
        m_DefaultValue=defaultValue;
        m_Optional = optional;
    }
    
    ModuleParameter(Module module, Node parameterNode) {
        m_Module = module;
        refresh(parameterNode);
    }
    
    private void refresh(Node parameterNode) {
        m_Values.clear();
        NodeEx ne = new NodeEx(parameterNode);
        m_Name = ne.getAttribute("name");
        m_Type = ne.getAttribute("type");
        // Without the attribute the flag stays false; any value other than "true" also gives
        // false.
        if(ne.hasAttribute("optional")) {
            m_Optional = ne.getAttribute("optional").equals("true");
        }
        // No description element leaves the empty string.
        NodeEx desc = ne.findEx("description");
        if(desc!=null) {
            m_Description = desc.getContent();
        }
        NodeEx para = ne.findEx("values");
        if(para!=null) {
            Collection<Node> values = para.findAll("value");
            Iterator<Node> iter = values.iterator();
            while(iter.hasNext()) {
                Node value = iter.next();
                String def = NodeEx.getAttribute(value,"default"); 
                String v = NodeEx.getContent(value);
                // Every value is kept in order; the default is the last value marked default="yes"
                // and stays null when none is marked, e.g. values a, b(yes), c give literals
                // [a,b,c] and default b.
                if(def!=null && def.equals("yes")) m_DefaultValue=v;
                m_Values.add(v);
            }
        }
    }
    
    public Module getModule() {
        return m_Module;
    }
    
    public String getName() {
        return m_Name;
    }
    
    public String getType() {
        return m_Type;
    }

    public boolean isOptional() {
        return m_Optional;
    }
    
    public String getDescription() {
        return m_Description;
    }
    
    public String[] getLiterals() {
        return m_Values.toArray(new String[m_Values.size()]);
    }
    
    public String getDefaultValue() {
        return m_DefaultValue;
    }
}
