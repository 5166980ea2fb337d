package com.ps.consul.eclipse.core.project;

import com.ps.consul.eclipse.core.Modeling;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A named node in the configuration tree whose children are ModuleConfig items or nested
 * ModuleConfigList items.
 */
public class ModuleConfigList extends ModuleConfigurationItem {

    // CONSTANTS
    
    /**
     * The name of the XML node that serves to store the module
     * configurations
     */
    public static final String NODE_NAME = "moduleconfigs";

    // -- interface

    public ModuleConfigList() {
    	super(null);
    }
    
    public ModuleConfigList(IModuleConfigurationItem parent) {
    	super(parent);
    }

    /**
     * Creates missing ancestor directories from the top down. The result of mkdir is not checked,
     * so a failure shows up only when the file stream is opened.
     */
    private static void ensureCreate(File file) throws IOException {
        File parent = file.getParentFile();
        if(parent != null && !parent.isDirectory()) {
            ensureCreate(parent);
            parent.mkdir();
        }
    }

    public static ModuleConfigList load(Node xml) {
    	// If the root is neither "moduleconfigs" nor "moduleconfig", the list stays empty.
    	ModuleConfigList result = new ModuleConfigList(xml);
    	return result;
    }
    
    public ModuleConfigList(Node moduleConfigList) {
    	super(null);
        this.fromXML(moduleConfigList);
    }
    
    public ModuleConfigList(File moduleConfigListFile) throws IOException {
    	super(null);
        Node node = fromFile(moduleConfigListFile);
        if(node != null) {
            this.fromXML(node);
        }
    }
    
    public static Node fromString(String content) {
        Node result = null;
        // Null or empty content returns null. Parse errors are logged and also return null.
        if(content != null && content.length() >0) {
            try {
                DocumentEx docEx = new DocumentEx(content);
                result = docEx.getRootNode();
            } catch (Exception e) {
                Logger.log(e);
            }
        }
        return result;
    }
    
    public static String toString(Node node) {
        Document doc = node.getOwnerDocument();
        Node tmp = doc.getDocumentElement();
        // A node that is not the document element is imported as the root of a fresh document
        // before it is serialised.
        if(tmp != node) {
            doc = Modeling.createDocument();
            node = doc.importNode(node,true);
            doc.appendChild(node);
        }
        return NodeEx.toString(node);        
    }
    
    /**
     * Returns the identity of a module configuration list or singleton item with the
     * specified name
     * @param name The name of the item to be found
     * @return The module configuration ID, which is the name of the item
     */
    public static String getIDForName(String name) {
    	return name;
    }
    /**
     * Stores the specified node to the specified file
     * @param file
     * @param xml
     */
    public static void toFile(File file, Node xml) throws IOException {
    	DocumentEx doc = new DocumentEx(Modeling.createDocument());
    	// Importing is required because a node from another document cannot be attached here. The
    	// copy is what gets saved; the argument is left as it was.
    	xml = doc.getDoc().importNode(xml, true);
    	doc.setRootNode(xml);
    	ensureCreate(file);
    	try {
    		// false means an existing file is overwritten, not appended to.
    		try (FileOutputStream stream = new FileOutputStream(file,false)) {
        		doc.save(stream);
        		stream.flush();
    		}
    	}
    	catch(IOException e) {
    		throw e;
    	}
    	catch(RuntimeException e) {
    		throw e;
    	}
    	catch(Exception e) {
    		Logger.log(e);
    	}
    }

    public static Node fromFile(File file) throws IOException {
    	DocumentEx doc = null;
    	Node result = null;
    	try {
        	try (FileInputStream stream = new FileInputStream(file)) {
    			doc = new DocumentEx(new InputSource(stream));
        	}
    		result = doc.getRootNode();
    	}
    	catch(IOException e) {
    		throw e;
    	}
    	catch(Exception pe) {
    		if(pe instanceof RuntimeException) {
    			throw (RuntimeException)pe;
    		}
    		Logger.log(pe);
    	}
    	return result;
    }
    
    /**
     * Converts this object into a XML document node. The XML document has the form
     * <xmp>&lt;moduleconfigs name="..."&gt;
     * &lt;moduleconfig&gt;...&lt;/moduleconfig&gt;
     * &lt;moduleconfigs&gt;...&lt;/moduleconfigs&gt;
     * ...
     * &lt;moduleconfig&gt;...&lt;/moduleconfig&gt;
     * &lt;/moduleconfigs&gt;</xmp>
     * See {@link com.ps.consul.eclipse.core.project.ModuleConfig#toXML} for the
     * structure of a module configuration node.
     * @param doc The document used to create the node
     * @return The module configuration list node
     */
    public Node toXML(Document doc) {
    	Node result = doc.createElement(NODE_NAME);
    	this.apply(result);
    	
    	List<IModuleConfigurationItem> items = this.getChildItems();
    	Iterator<IModuleConfigurationItem> idx = items.iterator();
		while(idx.hasNext()) {
			Node mc = idx.next().toXML(doc);
			result.appendChild(mc);
		}
        return result;
    }
    
    public boolean fromXML(Node moduleConfigs) {
    	String name = moduleConfigs.getNodeName();
    	boolean result = false;
    	if(name.equals(NODE_NAME)) {
    		// Children are appended to any existing ones; nothing is cleared first. Only
    		// "moduleconfigs" and "moduleconfig" elements are read, and text or comment nodes are
    		// skipped.
    		NodeList children = moduleConfigs.getChildNodes();
    		for (int i=0; i<children.getLength(); i++) {
    			Node item = children.item(i);
    			if(item.getNodeName().equals("moduleconfigs")) {
    				ModuleConfigList mcl = new ModuleConfigList(this);
    				mcl.fromXML(item);
    				this.addItem(mcl);
    			}
    			else if(item.getNodeName().equals(ModuleConfig.NODE_NAME)) {
    				ModuleConfig mc = new ModuleConfig(this);
    				mc.fromXML(item);
    				this.addItem(mc);
    			}
    		}
            // Runs after the children are built and reads only this list's name attribute.
            this.refresh(moduleConfigs);
            result = true;
            return result;
    	}
    	if(name.equals(ModuleConfig.NODE_NAME)) {
    		// A bare "moduleconfig" root becomes the single child of this list, with a null
    		// parent.
    		ModuleConfig mc = new ModuleConfig(null);
    		mc.fromXML(moduleConfigs);
    		this.addItem(mc);
    		result = true;
    	}
    	return result;
    }
    
    public boolean isMetaItem() {
    	return true;
    }
    
    public IModuleConfigurationItem copy() {
    	// Rebuilt from XML, so the whole subtree consists of new objects. The result is not added
    	// to the parent.
    	ModuleConfigList result = new ModuleConfigList(this.getParent());
    	Document doc = Modeling.createDocument();
    	result.fromXML(this.toXML(doc));
    	return result;
    }
}
