package com.ps.consul.eclipse.core.project;

import com.ps.consul.eclipse.core.Modeling;
import com.ps.xml.NodeEx;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class represents the module configuration, that an infrastructure
 * consists of.
 * It's storing for instance the paths, the infrastructure consists of,
 * the place, where the modules shall be installed, the name of the
 * infrastructure components.
 * Technically speaking, the data structure contains information of all
 * system specific data, that is needed for code generation of a
 * infrastructure. Logical or more abstract information will be taken
 * alternatively from the project xspecification.
 */
public class ModuleConfig extends ModuleConfigurationItem implements IConfigIOProvider {
	
	/**
	 * This value of the clear and create attributes indicates, that the
	 * corresponding directory should not be deleted or created when compiling
	 * the project 
	 */
	public static final String FALSE = "false";
	
	/**
	 * This value of the clear and create attributes indicates, that the
	 * corresponding directory should be deleted or created when compiling
	 * the project without asking the user for confirmation
	 */
	public static final String TRUE = "true";
	
	/**
	 * This value of the clear and create attributes indicates, that the
	 * user should be asked before the corresponding directory will be deleted
	 * or created when compiling the project
	 */
	public static final String ASK = "ask";
	
	/**
	 * The node name, for reconstructing the from XML
	 */
	public static final String NODE_NAME = "moduleconfig";
	
	// -- data declarations
	
	/**
	 * The different modules, that together constitute the infrastructure
	 */
    private Vector<ModuleInstance> m_Modules;
    
    /**
     * Specifies the contents of the "ignore errors" checkbox at time of
     * compilation
     */
    private boolean m_IgnoreErrors;
    
    /**
     * Stores the path, where the modules resident from
     */
    private String m_InputPath;

    /**
     * Stores the path, where the final infrastructure is to be
     * generated to
     */
    private String m_OutputPath;
    
    /**
     * Encodes, whether the output directory should be cleared prior to
     * generating the files
     */
    private String m_Clear;

    /**
     * Encodes, whether the output directory should be created prior to all
     * other activities, if it does not exist
     */
    private String m_Create;
    
    /**
     * Indicates whether time stamps should be recovered
     */
    private boolean m_Recover;
    
    /**
     * Indicates whether global path settings should be overridden
     */
    private boolean m_OverrideGlobal;
    
    // -- interface
    
    /**
     * Constructor
     */
    public ModuleConfig() {
        this(null);
    }
    
    /**
     * Constructor
     * @param parent
     */
    public ModuleConfig(IModuleConfigurationItem parent) {
    	super(parent);
        this.m_Modules = new Vector<ModuleInstance>();
        this.m_IgnoreErrors = false;
        // Both modes start as FALSE. The ask setters only act on a mode that is not FALSE, so
        // enabling must come before asking.
        this.m_Create = m_Clear = FALSE;
        this.m_Recover = false;
        // Paths start as empty strings rather than null. Loading XML without path content
        // therefore leaves them empty.
        this.m_InputPath = this.m_OutputPath = "";
        this.m_OverrideGlobal = false;
    }
    
    
    public boolean overrideGlobal() {
        return this.m_OverrideGlobal;
    }
    
    public void setOverrideGlobal(boolean override) {
        this.m_OverrideGlobal = override;
    }
    
    public List<String> getInstanceNames() {
        List<String> result = new Vector<String>();
        Iterator<ModuleInstance> idx = this.m_Modules.iterator();
        while(idx.hasNext()) {
            result.add(idx.next().getName());
        }
        return result;
    }
    
    public boolean getIgnoreErrors() {
        return this.m_IgnoreErrors;
    }
    
    public void setIgnoreErrors(boolean ignore) {
        this.m_IgnoreErrors = ignore;
    }
    
    public boolean getClearDirectory() {
        // Both "true" and "ask" mean the directory is cleared. Any other stored string, such as an
        // unknown value read verbatim from XML, counts as not clearing.
        if(TRUE.equals(this.m_Clear) || ASK.equals(this.m_Clear)) {
            return true;
        }
        return false;
    }
    
    public String getInputPath() {
        return this.m_InputPath;
    }
    
    public String getOutputPath() {
        return this.m_OutputPath;
    }
    
    public void setInputPath(String path) {
        this.m_InputPath = path;
    }
    
    public void setOutputPath(String path) {
        this.m_OutputPath = path;
    }
    
    /**
     * Only the exact value "ask" requires confirmation.
     */
    public boolean getConfirmClearDirectory() {
        return ASK.equals(this.m_Clear);
    }
    
    public boolean getCreateDirectory() {
        if(TRUE.equals(this.m_Create) || ASK.equals(this.m_Create)) {
            return true;
        }
        return false;
    }
    
    public boolean getConfirmCreateDirectory() {
        return ASK.equals(this.m_Create);
    }
    
    public boolean getRecoverTimeStamps() {
        return this.m_Recover;
    }
    
    public void setRecover(boolean recover) {
        this.m_Recover = recover;
    }
    
    /**
     * Enabling leaves an existing "ask" untouched and only raises FALSE to TRUE. Disabling always
     * resets to FALSE, which also drops the ask setting.
     */
    public void setClearOutput(boolean value) {
        if(!value) {
            this.m_Clear = FALSE;
        }
        else if(FALSE.equals(this.m_Clear)) {
            this.m_Clear = TRUE;
        }
    }

    /**
     * Has no effect while clearing is disabled. Example: FALSE then setAskClearOutput(true) stays
     * FALSE; setClearOutput(true) gives TRUE, and a following setAskClearOutput(true) gives ASK.
     */
    public void setAskClearOutput(boolean value) {
        if(!FALSE.equals(this.m_Clear)) {
            this.m_Clear = value?ASK:TRUE;
        }
    }

    /**
     * Same rules as setClearOutput, applied to the create mode.
     */
    public void setCreateOutput(boolean value) {
        if(!value) {
            this.m_Create = FALSE;
        }
        else if(FALSE.equals(this.m_Create)) {
            this.m_Create = TRUE;
        }
    }

    /**
     * Has no effect while creation is disabled, so call it after setCreateOutput(true).
     */
    public void setAskCreateOutput(boolean value) {
        if(!FALSE.equals(this.m_Create)) {
            this.m_Create = value?ASK:TRUE;
        }
    }
        
    /**
     * Converts this object into a XML document node. The XML document has the form
     * <xmp>&lt;moduleconfig name="..." ignoreerrors="true|false"&gt;<br>
     * &lt;input use="true|false"&gt;...&lt;/input&gt;<br>
     * &lt;output use="true|false" create="..." clear="..." recover="true|false"&gt;...&lt;/output&gt;<br>
     * &lt;module name="..." tname="..." exclude="..." include="..."&gt;...&lt;/module&gt;<br>
     * &lt;/moduleconfig&gt;</xmp>
     * @param doc The document used to create the node
     * @return The module configuration node
     */
    public Node toXML(Document doc) {
        Node result = createModuleConfigNode(doc);
        return result;
    }
    
    public String toXMLString() {
        Document doc = Modeling.createDocument();
        Node root = this.createModuleConfigNode(doc);
        doc.appendChild(root);
        return NodeEx.toString(root);
    }
    
    @Override
    protected void refresh(Node moduleConfig) {
        super.refresh(moduleConfig);
        // Reloading replaces the module list instead of appending to the modules of an earlier
        // load.
        m_Modules.clear();
        NodeEx ne = new NodeEx(moduleConfig);

        this.m_IgnoreErrors = this.getAttr("ignoreerrors", ne);
        
        Node input = ne.find("input");
        // The older "inputoutput" element is loaded first, so "input" and "output" elements in the
        // same node override its values.
        Node inout = ne.find("inputoutput");
        if(inout != null) {
            loadInputOutput(inout);
        }
        if(input != null) {
            String p = NodeEx.getContent(input);
            // Missing content keeps the current path instead of resetting it.
            if(p != null) {
                this.m_InputPath = p;
            }
            String og = NodeEx.getAttribute(input, "use");
            // Overwrites any override flag taken from "inputoutput"; only the exact string "true"
            // enables it.
            this.m_OverrideGlobal = og != null && og.equals("true");
        }
        Node output = ne.find("output");
        if(output != null) {
            String p = NodeEx.getContent(output);
            if(p != null) {
                this.m_OutputPath = p;
            }
            String attr = NodeEx.getAttribute(output, "create");
            // A missing or empty attribute keeps the current mode. Any other value is stored
            // verbatim, without checking it against FALSE, TRUE or ASK.
            if(attr != null && attr.length()>0) {
                this.m_Create = attr;
            }
            attr = NodeEx.getAttribute(output, "clear");
            if(attr != null && attr.length()>0) {
                this.m_Clear = attr;
            }
            attr = NodeEx.getAttribute(output, "recover");
            // Reset to false whenever an output element exists without recover="true".
            this.m_Recover = attr != null && attr.equals("true");
        }
        Collection<Node> modules = ne.findAll("module");
        m_Modules.clear();
        Iterator<Node> iter = modules.iterator();
        while(iter.hasNext()) {
            Node module = iter.next();
            ModuleInstance m = new ModuleInstance(module);
            m_Modules.add(m);
        }   
    }
    
    /**
     * Only the exact lowercase "true" yields true; a missing attribute, "TRUE" or "yes" all read
     * as false.
     */
    private boolean getAttr(String name, NodeEx ne) {
        String attr = ne.getAttribute(name);
        if(attr != null && attr.equals("true")) {
            return true;
        }
        return false;
    }
    
    public ModuleInstance[] getConfigModules() {
        // Returns a new array, so reordering it leaves the configuration unchanged, but the
        // ModuleInstance objects are shared.
        return m_Modules.toArray(new ModuleInstance[this.m_Modules.size()]);
    }
    
    public ModuleInstance getModuleInstance(int idx) {
        return m_Modules.get(idx);
    }
    
    public void addModuleInstance(ModuleInstance module) {
        m_Modules.add(module);
    }
    
    public void removeModuleInstance(ModuleInstance module) {
        m_Modules.remove(module);
    }
    
    public void removeModuleInstance(int idx) {
        m_Modules.remove(idx);
    }
    
    public void setModuleInstance(int idx, ModuleInstance module) {
        m_Modules.set(idx, module);
    }
    
    public void insertModuleInstance(int idx, ModuleInstance module) {
        // Vector.insertElementAt takes the element first and the index second, the reverse of
        // List.add.
        m_Modules.insertElementAt(module,idx);
    }
    
    // -- internal methods
    
    private Node createModuleConfigNode(Document doc) {
        Node result = doc.createElement(NODE_NAME);
        this.apply(result);

        Node input = doc.createElement("input");
        Node output = doc.createElement("output");
        result.appendChild(input);
        result.appendChild(output);

        NodeEx.setAttribute(result, "ignoreerrors", Boolean.toString(m_IgnoreErrors));
        // The same flag goes to both elements, but refresh reads it back only from "input".
        NodeEx.setAttribute(input, "use", Boolean.toString(this.m_OverrideGlobal));
        NodeEx.setAttribute(output, "use", Boolean.toString(this.m_OverrideGlobal));

        NodeEx.setContent(input, m_InputPath);
        NodeEx.setContent(output, m_OutputPath);
        // Modes are written as their stored strings, so "ask" survives a save and reload.
        NodeEx.setAttribute(output, "create", m_Create);
        NodeEx.setAttribute(output, "clear", m_Clear);
        NodeEx.setAttribute(output, "recover", Boolean.toString(m_Recover));
        ModuleInstance[] modules = this.getConfigModules();
        for (int i=0; i<modules.length; i++) {
            modules[i].appendModuleConfigNode(result);
        }
        return result;
    }
    
    /**
     * Returns the number of configured modules
     * @return configured module number
     */
    public int getConfigModuleNumber() {
        return m_Modules.size();
    }

    /**
     * Returns false and leaves this object unchanged when the node is not a "moduleconfig"
     * element.
     */
    public boolean fromXML(Node node) {
        boolean result = false;
        if(node.getNodeName().equals(NODE_NAME)) {
            result = true;
            this.refresh(node);
        }
        return result;
    }
    
    public boolean isMetaItem() {
    	return false;
    }

    public IModuleConfigurationItem copy() {
    	// A deep copy made by an XML round trip; its modules are new objects. The copy keeps the
    	// same parent but is not added to that parent's children.
    	ModuleConfig result = new ModuleConfig(this.getParent());
    	Document doc = Modeling.createDocument();
    	result.fromXML(this.toXML(doc));
    	return result;
    }
    
    // -- backwards compatibility
    
    private void determinePaths(NodeEx inout) {
        Collection<Node> paths = inout.findAll("path");
        Iterator<Node> iter = paths.iterator();
        while(iter.hasNext()) {
            Node path = iter.next();
            String type = NodeEx.getAttribute(path, "type");
            if(type != null && type.equals("input")) {
                String p = NodeEx.getContent(path);
                if(p != null) {
                    this.m_InputPath = p;
                }
            }
            else if(type != null && type.equals("output")) {
                String p = NodeEx.getContent(path);
                if(p != null) {
                    this.m_OutputPath = p;
                }
            }
            
        }
    }

    private void loadInputOutput(Node inout) {
        NodeEx ioe = new NodeEx(inout);
        this.determinePaths(ioe);
        this.m_OverrideGlobal = this.getAttr("use", ioe);
        
        Node flags = NodeEx.find(inout, "flags");
        if(flags != null) {
            NodeEx fle = new NodeEx(flags);
            // The plain flags must be applied before the ask flags. Example: clo="true" with
            // aclo="true" gives ASK, while aclo="true" alone leaves FALSE.
            this.setClearOutput(this.getAttr("clo", fle));
            this.setCreateOutput(this.getAttr("cro", fle));
            this.setAskClearOutput(this.getAttr("aclo",fle));
            this.setAskCreateOutput(this.getAttr("acro",fle));
            this.m_Recover = this.getAttr("recover", fle);
        }
    }
}
