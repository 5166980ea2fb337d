/*
 * Fetches the core's module list as an XML string through a session property request, parses it,
 * and keeps the resulting Module objects by name for lookup. The single instance is built lazily
 * by get(), and its constructor does the fetch and parse. The first get() call can therefore throw
 * CoreException, and later calls reuse the same data.
 */
package com.ps.consul.eclipse.core.project;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.internal.CoreSessionRequest;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ModuleList  {

    /**
     * Insertion-ordered, so getModules returns modules in document order; a repeated name replaces
     * the earlier Module but keeps that entry's original position.
     */
    Map<String,Module> m_Modules = new LinkedHashMap<String,Module>();
    private static ModuleList m_Instance = null;

    /**
     * If construction throws, m_Instance stays null and the next call tries the fetch again.
     */
    public static ModuleList get() throws CoreException {
        if(m_Instance==null) m_Instance = new ModuleList();
        return m_Instance;
    }
    
    private static String createModuleList() throws CoreException {
        String moduleList = null;
        ICoreManager cm = ConsulCorePlugin.getDefault().getLocalCoreManager();
        cm.getSessionKey();
        // The session key result is discarded; only the first entry of the reply, answering the
        // single "module list" key, is used.
        moduleList = CoreSessionRequest.getProperties(cm,new String[]{"module list"})[0];
        return moduleList;
    }
    
    private ModuleList() throws CoreException {
        refresh(createModuleList());
    }
    
    
    /**
     * On a parse failure the error is only logged and the map keeps its previous content; the map
     * is cleared only once a document exists, and then every module element found below the root
     * replaces the old entries.
     */
    private void refresh(String list) {
        DocumentEx doc = null;
        try {
            doc = new DocumentEx(new InputSource(new StringReader(list)));
        } catch (ParserConfigurationException pe) {
            Logger.log(pe);
        } catch (SAXException se) {
            Logger.log(se);
        } catch (IOException e) {
            Logger.log(e);
        }
        
        if(doc != null) {            
            NodeEx rootNode = new NodeEx(doc.getRootNode());
            Collection<Node> modules = rootNode.findAll("module");
            m_Modules.clear();
            Iterator<Node> iter = modules.iterator();
            while(iter.hasNext()) {
                Node moduleNode = iter.next();
                Module module = new Module(moduleNode);
                m_Modules.put(module.getName(),module);
            }
        }
    }
    
    public Module[] getModules() {
        return m_Modules.values().toArray(new Module[m_Modules.size()]);
    }
    
    public Module getModule(String name) {
        return m_Modules.get(name);
    }
}
