/*
 * Keeps one shared cache of open remote projects keyed by ID, and opens, closes, creates, deletes
 * and versions projects by building small XML request elements and sending them through a core
 * manager's session. Opening caches the new project and then notifies open/close listeners.
 * Closing notifies listeners first, then sends the close request, then uncaches and tears the
 * project down. A private connection listener, registered in the constructor, closes or drops
 * every cached project of a core that disconnects or is interrupted. syncProject routes incoming
 * "update" nodes to cached projects by their "mid" attribute.
 */
package com.ps.consul.eclipse.core.remote;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreConnectionListener;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.ListenerList;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.model.IModelOpenCloseListener;
import com.ps.consul.eclipse.core.model.ModelException;
import com.ps.object.Logger;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;
import com.ps.xml.XPathWrapper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RemoteProjectManager {
    /**
     * Used as "type" attribute values in revision requests; BRANCH is also the default answer of
     * getRevisionType.
     */
    public static final String BRANCH = "branch";
    public static final String VERSION = "version";

    /**
     * Created lazily by getInstance and reset to null by dispose, so the next getInstance call
     * builds a fresh manager.
     */
    private static RemoteProjectManager m_Instance = null;

    /**
     * A project is in this map from the moment openProject caches it until uncacheProject removes
     * it.
     */
    private final HashMap<ID, RemoteProject> m_IDProjectMap = new HashMap<ID, RemoteProject>();
    private final ListenerList<IModelOpenCloseListener> m_OpenCloseListeners = new ListenerList<IModelOpenCloseListener>();

    /**
     * Used by openProject to resolve a core manager from a URL; dispose sets it to null.
     */
    private ConsulCorePlugin m_CorePlugin = ConsulCorePlugin.getDefault();

    /**
     * Held in a field so dispose removes the same object the constructor added.
     */
    private final ICoreConnectionListener m_CoreListener = new RemoteCoreConnectionListener();

    /**
     * Matches core managers by identity, not equals, and returns a separate set so callers can
     * close or uncache projects while iterating without touching the map.
     */
    private synchronized Collection<RemoteProject> getProjectsForCore(ICoreManager cman){
        HashSet<RemoteProject> set = new HashSet<RemoteProject>();
        Iterator<RemoteProject> idx = m_IDProjectMap.values().iterator();
        while(idx.hasNext()){
            RemoteProject rp = idx.next();
            if(rp.getCoreManager() == cman){
                set.add(rp);
            }
        }
        return set;
    }

    /**
     * Synchronized on the class so two first callers cannot create two instances.
     */
    public static synchronized RemoteProjectManager getInstance() {
        if (m_Instance == null) {
            m_Instance = new RemoteProjectManager();
        }
        return m_Instance;
    }

    private RemoteProjectManager() {
        CoreManager.addConnectionListener(m_CoreListener);
    }

    /**
     * Order matters: the connection listener is removed first, then every project is closed, then
     * the state is cleared. If closeAllProjects throws, the exception is only logged and the map,
     * plugin and instance are left as they were.
     */
    public void dispose(){
        CoreManager.removeConnectionListener(m_CoreListener);
        try {
            closeAllProjects();
            m_IDProjectMap.clear();
            m_CorePlugin = null;
            m_Instance = null;            
        } catch(CoreException e){
            Logger.log(e);
        }
    }

    /**
     * Copies the values first because closeProject removes entries from the map through
     * uncacheProject; iterating the live values would throw ConcurrentModificationException. The
     * first failing close stops the loop and propagates.
     */
    public void closeAllProjects() throws CoreException {
        Vector<RemoteProject> vec = new Vector<RemoteProject>(m_IDProjectMap.values());
        Iterator<RemoteProject> idx = vec.iterator();
        while(idx.hasNext()){
            RemoteProject prj = idx.next();
            closeProject(prj);
        }
    }

    public RemoteProjectListItem[] getProjectList(URL url) throws CoreException {
        ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(url);
        return getProjectList(core);
    }

    /**
     * Sends a single "getprojectlist" element and builds one item per projectlist/project node, so
     * an empty list gives a zero-length array. Parsing failures are wrapped in a CoreException
     * tagged with the plugin's symbolic name, while failures from requestSession propagate
     * unwrapped.
     */
    private RemoteProjectListItem[] getProjectList(ICoreManager core) throws CoreException {
        RemoteProjectListItem[] res = new RemoteProjectListItem[]{};
        core.getSessionKey();
        Document doc = Modeling.createDocument();
        Node msg = doc.createElement("getprojectlist");
        Node result = core.requestSession(msg);
        try {
            NodeList nl = XPathWrapper.selectNodeList(result, "./projectlist/project");
            res = new RemoteProjectListItem[nl.getLength()];
            for (int i=0; i<nl.getLength(); i++){
                res[i] = new RemoteProjectListItem(nl.item(i));
            }
            return res;   
        } catch(Exception e){
            throw new CoreException(new Status(IStatus.ERROR, ConsulCorePlugin.getDefault().getBundle().getSymbolicName(), e.getMessage(), e));
        }
    }

    public RemoteProjectListItem getProjectListItem(RemoteProjectInfo info) throws CoreException {
        return getProjectListItem(info.getCoreUrl(), info.getProjectID());
    }

    /**
     * Fetches the full list from the server on every call and searches it linearly; returns null
     * if no item has that ID.
     */
    public RemoteProjectListItem getProjectListItem(URL url, ID pid) throws CoreException {
        RemoteProjectListItem[] items = getProjectList(url);
        return findProjectItem(items, pid);
    }

    /**
     * Falls back to BRANCH when the project is not in the server's list; otherwise the list item
     * decides from the project's current revision.
     */
    public String getRevisionType(RemoteProject prj) throws CoreException {
        String res = BRANCH;
        RemoteProjectListItem[] items = getProjectList(prj.getCoreManager());
        RemoteProjectListItem item = findProjectItem(items, prj);
        if(item != null){
            res = item.getRevisionType(prj.getRevision());
        }
        return res;
    }

    /**
     * Returns the first item whose ID equals pid, or null.
     */
    private RemoteProjectListItem findProjectItem(RemoteProjectListItem[] items, ID pid){
        for (int i=0; i<items.length; i++){
            if(items[i].getID().equals(pid)){
                return items[i];
            }
        }
        return null;
    }

    private RemoteProjectListItem findProjectItem(RemoteProjectListItem[] items, RemoteProject rp){
        return findProjectItem(items, rp.getID());
    }

    public RemoteProject openProject(URL url, ID pid) throws CoreException {
        return openProject(url, pid, null);
    }

    /**
     * An empty revision string is treated as null, so no revision attribute is sent. If pid is
     * already cached, no request is made and the cached project is returned whatever rev was asked
     * for.
     */
    public RemoteProject openProject(URL url, ID pid, String rev) throws CoreException {
        String orev = (rev != null && rev.length()==0) ? null : rev;
        if(!hasProject(pid)){
            ICoreManager core = m_CorePlugin.getCoreManager(url);
            openProject(core, url, pid, orev);
        }
        return getProject(pid);
    }

    public synchronized RemoteProject getProject(ID pid){
        return m_IDProjectMap.get(pid);
    }

    public synchronized boolean hasProject(ID pid){
        return m_IDProjectMap.containsKey(pid);
    }

    private synchronized void cacheProject(ID pid, RemoteProject prj){
        m_IDProjectMap.put(pid, prj);
    }

    /**
     * The three teardown calls run in this order; a ModelException from any of them skips the
     * rest, but the map entry is removed in every case.
     */
    private synchronized void uncacheProject(ID pid){
        if(hasProject(pid)){
            RemoteProject project = getProject(pid);
            try{
                project.finalizse();
                project.dispose();
                project.finish();
            } catch(ModelException e){
                // do nothing
            }
        }
        m_IDProjectMap.remove(pid);
    }

    /**
     * Sends one "createprojectrevision" element of type VERSION; currev is added only when it is
     * given.
     */
    public void createProjectVersion(String newrev, RemoteProject prj, String currev) throws CoreException {
        Document doc = Modeling.createDocument();
        Node n = doc.createElement("createprojectrevision");
        NodeEx.setAttribute(n, "pid", prj.getID().toString());
        NodeEx.setAttribute(n, "newrev", newrev);
        NodeEx.setAttribute(n, "type", VERSION);
        if(currev != null){
            NodeEx.setAttribute(n, "currev", currev);
        }
        prj.getCoreManager().requestSession(n);
    }

    /**
     * Both requests go inside one command list, so they are sent in a single requestSession call:
     * the branch element first, then the optional version element, each carrying the same currev.
     */
    public void createProjectBranch(String newBranch, String newVers, RemoteProject prj, String currev) throws CoreException {
        Document doc = Modeling.createDocument();
        Node cmdList = Modeling.createCmdList(doc, prj.getID());
        Node n = doc.createElement("createprojectrevision");
        NodeEx.setAttribute(n, "pid", prj.getID().toString());
        NodeEx.setAttribute(n, "newrev", newBranch);
        NodeEx.setAttribute(n, "type", BRANCH);
        if(currev != null){
            NodeEx.setAttribute(n, "currev", currev);
        }cmdList.appendChild(n);
        if(newVers != null){
            n = doc.createElement("createprojectrevision");
            NodeEx.setAttribute(n, "pid", prj.getID().toString());
            NodeEx.setAttribute(n, "newrev", newVers);
            NodeEx.setAttribute(n, "type", VERSION);
            if(currev != null){
                NodeEx.setAttribute(n, "currev", currev);
            }cmdList.appendChild(n);
        }
        prj.getCoreManager().requestSession(cmdList);
    }

    private Node requestOpenProject(ICoreManager core, ID pid, String rev) throws CoreException{
        Document doc = Modeling.createDocument();
        Node n = doc.createElement("openproject");
        NodeEx.setAttribute(n, "id", pid.toString());
        if(rev != null){
            NodeEx.setAttribute(n, "revision", rev);
        }
        core.getSessionKey();
        return core.requestSession(n);
    }

    /**
     * The project is cached before listeners fire, so they already see hasProject true. Their URL
     * is the project ID resolved against the core URL: a core URL ending in ".../core/" with ID
     * "p1" gives ".../core/p1", while without a trailing slash the last path segment is replaced.
     * A malformed result is only logged, and the project stays open and cached.
     */
    private RemoteProject openProject(ICoreManager core, final URL url, ID pid, String rev) throws CoreException {
        Node result = requestOpenProject(core, pid, rev);
        RemoteProject prj = new RemoteProject(this, core, NodeEx.find(result, "consulmodel"));
        prj.setCoreUrl(url);
        prj.setRevision(rev);
        cacheProject(pid, prj);
        try {
            fireOpenProject(prj, new URL(url, pid.toString()));
        } catch(MalformedURLException e){
            Logger.log(e);
        }
        return prj;
    }

    private void requestCloseProject(ICoreManager core, ID pid) throws CoreException{
        Document doc = Modeling.createDocument();
        Node n = doc.createElement("closeproject");
        NodeEx.setAttribute(n, "id", pid.toString());
        core.requestSession(n);
    }

    /**
     * Listeners are told before the server request. If requestCloseProject throws, uncacheProject
     * is skipped and the project stays cached; preDisconnect handles that case by uncaching it
     * itself.
     */
    public void closeProject(RemoteProject prj) throws CoreException {
        fireCloseProject(prj);
        ICoreManager core = prj.getCoreManager();
        ID pid = prj.getID();
        requestCloseProject(core, pid);
        uncacheProject(pid);
    }

    private void requestDeleteProject(ICoreManager core, ID pid, String rev) throws CoreException{
        Document doc = Modeling.createDocument();
        Node n = doc.createElement("deleteproject");
        NodeEx.setAttribute(n, "id", pid.toString());
        if(rev != null){
            NodeEx.setAttribute(n, "revision", rev);
        }
        core.getSessionKey();
        core.requestSession(n);
    }

    public void deleteProject(URL coreurl, ID pid) throws CoreException {
        deleteProject(coreurl, pid, null);
    }

    /**
     * The core is resolved from coreurl for the delete request, while an open cached project is
     * first closed through its own core manager so that listeners and the cache are cleared before
     * the delete.
     */
    public void deleteProject(URL coreurl, ID pid, String rev) throws CoreException {
        ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(coreurl);
        RemoteProject project = null;
        if(hasProject(pid)){
            project = getProject(pid);
        }
        if(project != null){
            closeProject(project);
        }
        requestDeleteProject(core, pid, rev);
    }

    /**
     * Only nodes named "update" are considered; others are dropped and not returned. Updates for
     * projects not in the cache are returned in their original order, so the caller can apply them
     * later.
     */
    public synchronized Vector<Node> syncProject(Collection<Node> c){
        Vector<Node> pending = new Vector<Node>();
        Iterator<Node> idx = c.iterator();
        while(idx.hasNext()){
            Node update = idx.next();
            if(update.getNodeName().equals("update")){
                ID projectID = new ID(NodeEx.getAttribute(update, "mid"));
                if(projectID != null){
                    if(hasProject(projectID)){
                        update(projectID, update);
                    } else {
                        pending.add(update);
                    }
                }
            }
        }
        return pending;
    }

    /**
     * Hands RemoteProject.sync a Vector of every child node of the update, text nodes included.
     */
    private void update(ID modelID, Node update){
        RemoteProject rp = getProject(modelID);
        NodeList nl = update.getChildNodes();
        Vector<Node> vec = new Vector<Node>();
        for(int i=0; i<nl.getLength(); i++){
            vec.add(nl.item(i));
        }
        rp.sync(vec);
    }

    /**
     * The created project is neither cached nor announced to listeners. The "desc" child element
     * is added only for a non-null, non-empty description.
     */
    public RemoteProject createProject(URL coreurl, String name, String desc) throws CoreException {
        ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(coreurl);
        Document doc = Modeling.createDocument();
        Node n = doc.createElement("createproject");
        NodeEx.setAttribute(n, "name", name);
        if(desc != null && !desc.equals("")){
            Node d = doc.createElement("desc");
            NodeEx.setContent(d, desc);
            n.appendChild(d);
        }
        core.getSessionKey();
        Node result = core.requestSession(n);
        RemoteProject prj = new RemoteProject(this, core, NodeEx.find(result, "consulmodel"));
        return prj;
    }

    public void addOpenCloseListener(IModelOpenCloseListener listener){
        m_OpenCloseListeners.add(listener);
    }

    public void removeOpenCloseListener(IModelOpenCloseListener listener){
        m_OpenCloseListeners.remove(listener);
    }

    /**
     * A listener that throws is removed from the list and the exception logged, so it is not
     * called on later events; the remaining listeners are still notified.
     */
    private void fireOpenProject(RemoteProject prj, URL url){
        List<IModelOpenCloseListener> list = m_OpenCloseListeners.getListenerList();
        for (IModelOpenCloseListener item : list) {
            try {
                item.openModel(prj, url, 1);
            } catch(Exception e){
                m_OpenCloseListeners.remove(item);
                Logger.log(e);
            }
        }
    }

    private void fireCloseProject(RemoteProject prj){
        List<IModelOpenCloseListener> list = m_OpenCloseListeners.getListenerList();
        for (IModelOpenCloseListener item : list) {
            try {
                item.closeModel(prj, 0);
            } catch(Exception e){
                m_OpenCloseListeners.remove(item);
                Logger.log(e);
            }
        }
    }

    /**
     * Only preDisconnect and interrupted act; every other callback does nothing.
     */
    private class RemoteCoreConnectionListener implements ICoreConnectionListener {
        public void preRequest(ICoreManager cman, Element msg, String method){}
        public void postRequest(ICoreManager cman, Element msg, String method){}
        public void preConnect(ICoreManager cman){}
        public void postConnect(ICoreManager cman){}
        /**
         * Tries a full close for each project of the disconnecting core; if that fails, the
         * project is still uncached so no stale entry remains.
         */
        public void preDisconnect(ICoreManager cman){
            Iterator<RemoteProject> idx = getProjectsForCore(cman).iterator();
            while(idx.hasNext()){
                RemoteProject rp = idx.next();
                try {
                    closeProject(rp);
                } catch (CoreException e){
                    uncacheProject(rp.getID());
                }
            }
        }
        public void postDisconnect(ICoreManager cman){}
        /**
         * Listeners are told and each project is uncached without sending a close request to the
         * core.
         */
        public void interrupted(ICoreManager cman, CoreException e){
            Iterator<RemoteProject> idx = getProjectsForCore(cman).iterator();
            while(idx.hasNext()){
                RemoteProject rp = idx.next();
                fireCloseProject(rp);
                uncacheProject(rp.getID());
            }
        }
        public int getPriority(){
            return 150;
        }
    }
}
