package com.ps.consul.eclipse.core.project;

import com.ps.object.Logger;
import com.ps.xml.NodeEx;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A module within a module configuration. It is based on a module
 * description and stores its name, include and exclude statements and
 * parameter settings.
 */
public class ModuleInstance {
    
	// DATA DECLARATIONS
	
	/**
	 * The module description, this module is based on
	 */
    private Module m_Clazz = null;

    /**
     * The name of this module within this module configuration
     */
    String m_Name = "";
    
    /**
     * The old name of this module used to store a snapshot
     */
    String m_OldName = "";
    
    /**
     * The module package to be included
     */
    String m_Include = "/variant";
    
    /**
     * The old inclusions of this module used to store a snapshot
     */
    String m_OldInclude = "";
    
    /**
     * The exclusions of this module
     */
    String m_Exclude = "";

    /**
     * The old exclusions of this module used to store a snapshot
     */
    String m_OldExclude = "";
    
    /**
     * The template name of this module as specified in the configuration
     * file.
     */
    String m_TName		= null;
    
    /**
     * The parameter settings of this module
     */
    private Map<String, ModuleInstanceParameter>
    	m_Parameters = new LinkedHashMap<String, ModuleInstanceParameter>();
    
    /**
     * The old parameter settings of this module used to store a snapshot
     */
    private Map<String, ModuleInstanceParameter>
		m_OldParameters = new LinkedHashMap<String, ModuleInstanceParameter>();	
 	
    // INTERFACE
    
    /**
     * Constructor for reading a module from its configuration node
     * @param moduleConfig The module node
     */
    public ModuleInstance(Node moduleConfig) {
    	// getModuleList returns null on failure; refresh then leaves the module description
    	// unset.
    	refresh(moduleConfig);
    }
    
    /**
     * Clears all parameter settings
     */
    public void clear() {
    	m_Parameters.clear();
    }

    /**
     * Returns null after logging when the module list cannot be obtained.
     */
    private ModuleList getModuleList() {
    	try {
			return ModuleList.get();
		} catch (CoreException e) {
			Logger.log(e);
		}
    	return null;
    }
    
    
    /**
     * Constructor for creating a new module
     * @param clazz The module description of the module
     */    
    ModuleInstance(Module clazz) {
        this.m_Clazz = clazz;
        // The template name is the description's name, and refresh resolves the description again
        // from it.
        this.m_TName = m_Clazz.getName();
        String e = this.m_Clazz.getExclude();
        if(e != null) {
            this.m_Exclude = e;
        }
        String i = this.m_Clazz.getInclude();
        if(i != null) {
        	this.m_Include = i;
        }
        createInitialParameters();
    }
    
    /**
     * Converts the parameters, that are specified in the module description
     * to template parameters for this module
     */
    private void  createInitialParameters() {
    	// Without a description no parameters are created. Declared parameters start with an empty
    	// value.
    	if(this.getClazz() != null) {
        	ModuleParameter paras[] = this.getClazz().getParameters();
        	for (int i=0; i<paras.length; i++) {
        		this.putParameter(paras[i].getName(),paras[i].getType(),"");
			}
        }
    }
    
    /**
     * An existing entry keeps its object and map position, and only its type and value change. The
     * type argument always replaces the stored type, even when it is null.
     */
    private void putParameter(String name, String type, String value) {
    	ModuleInstanceParameter mip = m_Parameters.get(name);
    	if(mip == null) {
    		ModuleParameter mp = 
    			this.getClazz() != null?this.getClazz().getParameter(name):null;
    		if(mp == null) {
    			mip = new ModuleInstanceParameter(name,this);
    		}
    		else {
    			mip = new ModuleInstanceParameter(mp,this);
    		}
    		m_Parameters.put(name, mip);
    	}
    	mip.setType(type);
    	mip.setValue(value);
    	
    }
    private void remParameter(String name) {
    	m_Parameters.remove(name);
    }
    
    private void refresh(Node moduleConfig) {
        NodeEx ne 			= new NodeEx(moduleConfig);
        String typeName		= ne.getAttribute("tname");
        // m_Clazz is null when no known module has this template name. Parameters then stand
        // without a description.
        ModuleList ml		= this.getModuleList();
        this.m_Clazz 		= ml != null ? ml.getModule(typeName) : null; 
        this.m_TName		= typeName;
        this.m_Name 		= ne.getAttribute("name");
        this.m_Include		= ne.getAttribute("include");
        this.m_Exclude		= ne.getAttribute("exclude");
        
        Collection<Node> parameters = ne.findAll("parameter");
        // Parameters are replaced rather than merged, and keep the order of the XML.
        m_Parameters.clear();
        Iterator<Node> iter = parameters.iterator();
        while(iter.hasNext()) {
        	Node para 	= iter.next();
        	NodeEx pe	= new NodeEx(para);
        	String pn	= pe.getAttribute("name");
        	String ty	= pe.getAttribute("type");
        	String pv	= pe.getContent();
        	this.putParameter(pn, ty, pv);
        }
    }
    
    /**
     * Returns the name of the module
     * @return Name of the module
     */    
    public String getName() {
        return m_Name;
    }
    
    /**
     * Sets the name of this module
     * @param name
     */
    public void setName(String name) {
    	this.m_Name = name;
    }

    /**
     * Returns the name of the module, that this instance is based on
     * @return name
     */
    public String getTName() {
    	return this.m_TName;
    }
    
    /**
     * Returns the module description, that this module is based on
     * @return The module description of this instance
     */
    public Module getClazz() {
        return this.m_Clazz;
    }
    
    /**
     * Returns the include statement
     * @return The include statement used for the variant package composition
     */
    public String getInclude() {
        return this.m_Include;
    }
    
    /**
     * Sets the include statement
     * @param include The include statement used for the variant package composition
     */
    public void setInclude(String include) {
    	if(include != null) {
    		this.m_Include = include;
    	}
    }
    
    /**
     * Returns the exclude statement
     * @return The exclude statement
     */
    public String getExclude() {
        return this.m_Exclude;
    }
    
    /**
     * Sets the exclude statement
     * @param val The value
     */
    public void setExclude(String val) {
    	if(val != null) {
    		this.m_Exclude = val;
    	}
    }
    
    /**
     * Returns all configured Parameters
     * @return List of the configured parameter instances
     */
    public List<ModuleInstanceParameter> getParameterInstances() {
    	List<ModuleInstanceParameter> result = new Vector<ModuleInstanceParameter>(m_Parameters.values());
    	return result;
    }
    
    /**
     * A listed parameter is stored only if it already exists or the description allows extra ones.
     * Afterwards, entries missing from the list are removed unless the description declares them.
     * Example: existing {a,b}, declared {a}, list [c], extras disallowed: c is skipped, b is
     * removed, a is kept.
     */
    public void applyParameters(List<ModuleInstanceParameter> parameters) {
    	Set<String> paraName = new HashSet<String>();
    	Iterator<ModuleInstanceParameter> idx = parameters.iterator();
    	while(idx.hasNext()) {
    		ModuleInstanceParameter para = idx.next();
    		paraName.add(para.getName());
    		if(m_Parameters.containsKey(para.getName()) || (this.getClazz() != null && this.getClazz().additionalParametersAllowed())) {
    			this.putParameter(para.getName(), para.getType(),para.getValue());
    		}
    	}
    	// iterate over a copy, since parameters are removed while iterating
    	Iterator<String> idx1 = new Vector<String>(m_Parameters.keySet()).iterator();
    	while(idx1.hasNext()) {
    		String para = idx1.next();
    		if(!paraName.contains(para) && (this.m_Clazz == null || !this.m_Clazz.getParameterNames().contains(para))) {
    			this.remParameter(para);
    		}
    	}
    }
    
 
    /**
     * Returns all configured Parameters
     * @return List of Strings containing parameter names
     */
    public List<String> getParameters() {
    	return new Vector<String>(m_Parameters.keySet());
    }
    
    public ModuleInstanceParameter getParameter(String name) {
    	ModuleInstanceParameter result = null;
    	// A declared but unset parameter returns a fresh object that is not stored, so changing it
    	// has no effect here.
    	if(m_Parameters.containsKey(name)) {
    		result = m_Parameters.get(name);
    	}
    	else if(this.m_Clazz != null && this.m_Clazz.getParameterNames().contains(name)){
    		result = new ModuleInstanceParameter(getClazz().getParameter(name), this);
    	}
    	return result;
    }

    /**
     * Sets the value to the parameters specified by name
     * @param name
     * @param value
     * @return true, if the parameter is allowed and was set
     */
    public boolean setParameter(String name, String value) {
    	// Always false when there is no module description.
    	boolean result = (this.m_Clazz != null && this.m_Clazz.parameterAllowed(name));
    	if(result) {
    		ModuleInstanceParameter mip = this.getParameter(name);
    		this.putParameter(name, mip != null ? mip.getType() : null, value);
    	}
    	return result;
    }

    public boolean removeParameter(String name) {
    	// Reports whether the parameter existed; removal happens either way.
    	boolean result = m_Parameters.containsKey(name);
    	m_Parameters.remove(name);
    	return result;
    }

    void appendModuleConfigNode(Node moduleConfig) {
    	Document doc	= moduleConfig.getOwnerDocument();
    	NodeEx module 	= new NodeEx(doc.createElement("module"));
    	moduleConfig.appendChild(module.getNode());
    	
    	module.setAttribute("name",		m_Name);
    	module.setAttribute("tname",	m_TName);
    	module.setAttribute("exclude",	m_Exclude);
    	module.setAttribute("include", 	m_Include);
    	
    	List<String> paras = this.getParameters();
    	Iterator<String> idx = paras.iterator();
    	while(idx.hasNext()) {
    		String para = idx.next();
    		// Names come from the map, so the parameter is never null here. Parameters are written
    		// in insertion order.
    		ModuleInstanceParameter mip = this.getParameter(para);
    		String value = mip.getValue();
    		String type  = mip.getType();
    		NodeEx pn = new NodeEx(doc.createElement("parameter"));
    		module.getNode().appendChild(pn.getNode());

    		pn.setAttribute("name",para);
    		pn.setAttribute("type",type);
    		pn.setContent(value);
    	}
    }
    
    public void mark() {
    	this.m_OldName = this.m_Name;
    	this.m_OldExclude = this.m_Exclude;
    	this.m_OldInclude = this.m_Include;
    	// A shallow snapshot: parameter objects are shared. release restores which parameters
    	// exist and their order, but not values later changed on those same objects. m_TName and
    	// m_Clazz are not included.
    	this.m_OldParameters = new LinkedHashMap<String, ModuleInstanceParameter>(m_Parameters);
    }
    
    public void release() {
    	// Before any mark, this restores an empty name, include and exclude, and no parameters.
    	this.m_Name = this.m_OldName;
    	this.m_Exclude = this.m_OldExclude;
    	this.m_Include = this.m_OldInclude;
    	this.m_Parameters = new LinkedHashMap<String, ModuleInstanceParameter>(m_OldParameters);
    }
}
