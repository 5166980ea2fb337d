/*
 * Keeps a remote project's element tree as a PVModel whose elements are RemoteEntry objects, and
 * mirrors that tree as empty files and directories under a local mapping directory. Setting that
 * directory, and each finished change, run checkAndCreateResourceMapping: it creates a directory
 * for each directory entry and an empty file for each model or config space entry, then deletes
 * the paths queued in m_DelFiles. Folders and config spaces are added through ModelOperation.
 * Models are created, imported and deleted through the plugin's model manager at a "pvrm" URL from
 * calcNewModelPath, and the new entry is then looked up among the parent's children. Deletion
 * queues mapped paths in m_DelFiles only while the operation runs, so a mapping pass during it
 * deletes those paths and does not recreate them.
 */
package com.ps.consul.eclipse.core.remote;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelException;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.operation.ModelOperation;
import com.ps.consul.eclipse.core.model.pv.PVModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.VName;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

public class RemoteProject extends PVModel {
	//
	// Instance attributes
	//
	/**
	 * Core URL
	 */
	private URL m_CoreUrl = null;
	/**
	 * Project object
	 */
	private Object m_ProjectObject = null;
	/**
	 * Local directory for resource mapping
	 */
	private File m_ResMapDir = null;
	/**
	 * Files marked for deletion
	 */
	private final Vector<File> m_DelFiles = new Vector<File>();
	/**
	 * Core Revision
	 */
	private String m_Revision = null;

	/**
	 * Defaults to the singleton; only the Node constructor replaces it, and only with a non-null
	 * manager. getRevisionType asks this manager.
	 */
	RemoteProjectManager m_ProjectManager = RemoteProjectManager.getInstance();

	//
	// Constructors
	//
	public RemoteProject() {
	    this(new ID());
	}

	public RemoteProject(IPVModel project) {
		super(project);

		// A ModelException here is logged and not rethrown, so the caller still gets an instance
		// when initialization fails.
		try {
			initialize();
			// we are loading, set the dirty state to saved
			finish();
		}
		catch (ModelException e) {
			Logger.log(e);
		}
	}

	public RemoteProject(ID id) {
		super();

		try {
			initialize();

			// ID, version and type are set before finish(), so they become part of the saved
			// state.
			setID(id);
			setVersion("1.5");
			setType("ps:project");

			// we are loading, set the dirty state to saved
			finish();
		}
		catch(ModelException e) {
			Logger.log(e);
		}
	}

	public RemoteProject(RemoteProjectManager man, ICoreManager core, Node node) {
		super();

		try {
			// A null manager keeps the singleton default.
			if(man != null) {
				m_ProjectManager = man;
			}

			initialize();
			// The content is parsed first; the model manager and core manager are attached
			// afterwards.
			fromXML(node);

			// assign the manager and the coreman
			setManager(ConsulCorePlugin.getDefault().getModelManager());
			setCoreManager(core);

			// we are loading, set the dirty state to saved
			finish();
		} catch(ModelException e) {
			Logger.log(e);
		}
	}

	/**
	 * The returned factory produces RemoteEntry elements, which the RemoteEntry casts throughout
	 * this class expect.
	 */
	public ModelFactory getFactory() {
		return RemoteProjectFactory.getInstance();
	}

	public URL getCoreUrl() {
		return m_CoreUrl;
	}

	public void setCoreUrl(URL url) {
		m_CoreUrl = url;
	}

	public String getRevision() {
		return m_Revision;
	}

	public void setRevision(String rev) {
		m_Revision = rev;
	}

	/**
	 * Setting the directory builds the mapping at once; an IOException is logged and not passed
	 * on.
	 */
	public void setLocalProjectDir(File dir) {
		m_ResMapDir = dir;

		try {
			checkAndCreateResourceMapping();
		}
		catch(IOException e) {
			Logger.log(e);
		}
	}

	public String getName() {
		return super.getName();
	}

	/**
	 * buildMappingFileName stops at this entry, so the root maps to the mapping directory itself.
	 */
	public RemoteEntry getRootEntry() {
		return getEntry(getElementsRootID());
	}

	public RemoteEntry getEntry(ID id) {
		return (RemoteEntry)super.getElementWithID(id);
	}

	protected void fireFinishedChanging() {
		// The mapping is refreshed before the superclass notifies listeners of the change.
		try {
			checkAndCreateResourceMapping();
		}
		catch (IOException e) {
			Logger.log(e);
		}

		super.fireFinishedChanging();
	}


	protected void checkAndCreateResourceMapping() throws IOException {
		// With no directory set, this does nothing.
		if (m_ResMapDir != null) {
			if (!m_ResMapDir.exists()) {
				// mkdir creates only the last path level, so the parent of the mapping directory
				// must already exist.
				m_ResMapDir.mkdir();
			}

			Iterator<IPVElement> idx = getElementList().iterator();
			while(idx.hasNext()) {
				RemoteEntry e = (RemoteEntry)idx.next();

				// Entries that are not a directory, config space or model get no mapped file.
				if (e.isDirectory())
					mapDirectory(e);
				else if (e.isConfigSpace() || e.isModel())
					mapFile(e);
			}

			// Runs after the mapping pass; mapFile and mapDirectory skip queued paths, so those
			// are removed and not recreated.
			deleteMarkedFiles();
		}
	}

	private void deleteMarkedFiles() {
		Iterator<File> idx = m_DelFiles.iterator();
		while(idx.hasNext()) {
			File f = idx.next();

			// File.delete fails without an exception on a non-empty directory, so such a directory
			// stays in place.
			if (f.exists() && isInsideMappingDir(f))
				f.delete();
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links. Example: with base /w/prj, the path
	 * /w/prj2/x does not start with the prefix "/w/prj/", so it is rejected even though it starts
	 * with "/w/prj".
	 */
	private boolean isInsideMappingDir(File f) {
		try {
			String base = m_ResMapDir.getCanonicalPath();
			String path = f.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.equals(base) || path.startsWith(prefix);
		}
		catch (IOException e) {
			// On an IOException the path counts as outside, so it is neither created nor deleted.
			Logger.log(e);
			return false;
		}
	}

	private void mapFile(RemoteEntry e) throws IOException {
		String name = buildMappingFileName(e);
		File f = new File(m_ResMapDir, name);
		if (!isInsideMappingDir(f))
			return;
		// A path queued for deletion is not recreated.
		if (!m_DelFiles.contains(f)) {
			if (!f.exists()) {
				File p = f.getParentFile();
				// A missing parent is created with all its ancestors; a parent that exists as a
				// plain file is replaced by a directory.
				if (!p.exists())
					f.getParentFile().mkdirs();
				else if (p.isFile()) {
					p.delete();
					p.mkdirs();
				}
				// Only an empty placeholder is created; no model content is written here.
				f.createNewFile();
			}
		}
	}

	private void mapDirectory(RemoteEntry e) {
		String name = buildMappingFileName(e);
		File f = new File(m_ResMapDir, name);
		if (!isInsideMappingDir(f))
			return;
		if (!m_DelFiles.contains(f)) {
			if (!f.exists())
				f.mkdirs();
			else if (f.isFile()) { // if a dir to be made is still present as a file we don't get far, so cope with that
				f.delete();
				f.mkdirs();
			}
		}
	}

	public String getMappedResourceName(RemoteEntry e) {
		// getEntryForMappedResourceName compares against this exact string form, without
		// canonicalizing, so names passed to it must be built the same way.
		return new File(m_ResMapDir, buildMappingFileName(e)).toString();
	}

	public String getMappedResourceRelativeName(RemoteEntry e) {
		return buildMappingFileName(e);
	}

	public RemoteEntry getEntryForMappedResourceRelativeName(String name) {
		RemoteEntry re = null;
		Iterator<IPVElement> idx = getElementList().iterator();
		// Linear scan that stops at the first match; returns null when no entry maps to the name.
		while(re == null && idx.hasNext()) {
			RemoteEntry e = (RemoteEntry) idx.next();
			String mappedName = getMappedResourceRelativeName(e);
			if (mappedName.equals(name))
				re = e;
		}

		return re;
	}

	public RemoteEntry getEntryForMappedResourceName(String name) {
		RemoteEntry re = null;
		Iterator<IPVElement> idx = getElementList().iterator();
		while(re == null && idx.hasNext()) {
			RemoteEntry e = (RemoteEntry) idx.next();
			String mappedName = getMappedResourceName(e);
			if (mappedName.equals(name))
				re = e;
		}

		return re;
	}

	private String buildMappingFileName(RemoteEntry e) {
		// The path is built from the entry up to the root, inserting at the front. Example: a
		// model with filename "m.xfm" in directory "a" in directory "b" under the root gives
		// "m.xfm", then "a/m.xfm", then "b/a/m.xfm". A config space named "cs" under the root
		// gives "cs/configspace.xml", so its own name becomes a directory.
		StringBuffer buf = new StringBuffer();

		if (e.isModel()) {
			buf.insert(0, e.getFilename());
			e = e.getParent();
		} else if (e.isConfigSpace()) {
			buf.insert(0, "configspace.xml");
		}

		// Compares by reference with the root entry. A null parent also ends the walk.
		while(e != null && e != getRootEntry()) {
			if (buf.length() > 0)
				buf.insert(0, File.separator);

			buf.insert(0, e.getVName());
			e = e.getParent();
		}

		return buf.toString();
	}

	public Object getProjectObject() {
		return m_ProjectObject;
	}

	public void setProjectObject(Object projectObject) {
		m_ProjectObject = projectObject;
		// Setting the project object also triggers sync with an empty vector.
		sync(new Vector<>());
	}

	public RemoteEntry createFolder(String name, RemoteEntry parent) throws CoreException {
		RemoteEntry re = null;

		// A null parent means the project root.
		if (parent == null)
			parent = getRootEntry();

		// A parent from another project is rejected with a CoreException.
		if (parent.getProject() == this) {
			ModelOperation op = new ModelOperation(this);

			VName vname = new VName();
			vname.setContent(name);
			vname.setMimeType("text/plain");
			vname.setEncoding("utf-8");

			Element elem = new Element();
			elem.setKlass("ps:component");
			// The type "psprj:dir" is what distinguishes a folder; createConfigSpace builds the
			// same element with "psprj:configspace".
			elem.setType("psprj:dir");
			elem.addVName(vname);

			op.addElement(elem, parent, "ps:children");
			op.perform();

			// The entry is looked up by ID only after the operation has been performed; the result
			// is null if the element is not in the model.
			re = getEntry(elem.getID());
		}
		else throw CoreManager.makeCoreException(0, Messages.RemoteProject_2);

		return re;
	}

	public RemoteEntry createConfigSpace(String name, RemoteEntry parent) throws CoreException {
		RemoteEntry re = null;

		if (parent == null)
			parent = getRootEntry();

		if (parent.getProject() == this) {
			ModelOperation op = new ModelOperation(this);

			VName vname = new VName();
			vname.setContent(name);
			vname.setMimeType("text/plain");
			vname.setEncoding("utf-8");

			Element elem = new Element();
			elem.setKlass("ps:component");
			elem.setType("psprj:configspace");
			elem.addVName(vname);

			op.addElement(elem, parent, "ps:children");
			op.perform();

			re = getEntry(elem.getID());
		}
		else  throw CoreManager.makeCoreException(0, Messages.RemoteProject_1);

		return re;
	}

	public void delete(RemoteEntry re) throws CoreException, IOException {
		// Models are removed through the model manager; any other entry is removed recursively,
		// together with the models beneath it.
		if (re.getProject() == this) {
			if (re.isModel())
				deleteModel(re);
			else deleteModels(re);
		}
		else throw CoreManager.makeCoreException(0, Messages.RemoteProject_0);
	}

	private void deleteModels(RemoteEntry entry) throws CoreException, IOException {
		// Depth first: every child is removed before the entry itself.
		List<IPVElement> childs = entry.getChildren();
		Iterator<IPVElement> it = childs.iterator();
		while(it.hasNext()) {
			RemoteEntry child = (RemoteEntry) it.next();
			if (child.isModel())
				deleteModel(child);
			else deleteModels(child);
		}

		String resourceName = getMappedResourceName(entry);
		File f = new File(resourceName);
		File d = null;
		m_DelFiles.add(f);
		// A config space maps to "name/configspace.xml", so its parent directory is queued for
		// deletion too.
		if( entry.isConfigSpace() ){
			d = f.getParentFile();
			m_DelFiles.add(d);
		}
		try {
			ModelOperation op = new ModelOperation(this);
			op.removeElement(entry, true, true);
			op.perform();
		}
		finally {
			m_DelFiles.remove(f);
			if( d != null )
				m_DelFiles.remove(d);
		}
	}

	private void deleteModel(RemoteEntry re) throws CoreException, IOException {
		String resourceName = getMappedResourceName(re);
		File f = new File(resourceName);
		m_DelFiles.add(f);
		try {
			// The model is deleted by its URL. Its mapped file is removed only if a mapping pass
			// runs while the path is queued.
			URL url = re.getModelUrl();
			IModelManager mman = ConsulCorePlugin.getDefault().getModelManager();
			mman.deleteModel(url);
		}
		finally {
			m_DelFiles.remove(f);
		}
	}

	public RemoteEntry createModel(String name, String type, RemoteEntry parent) throws CoreException, IOException {
		IModelManager mman = ConsulCorePlugin.getDefault().getModelManager();

		// The path is computed before a null parent is replaced by the root; calcNewModelPath then
		// yields the project-level path.
		URL url = calcNewModelPath(parent);
		mman.createModel(url, name, type);

		// The mapping is refreshed before the new entry is searched for.
		checkAndCreateResourceMapping();

		if (parent == null)
			parent = getRootEntry();

		RemoteEntry res = null;
		Iterator<IPVElement> idx = parent.getChildren().iterator();
		while(res == null && idx.hasNext()) {
			RemoteEntry r = (RemoteEntry)idx.next();
			// Matches on model type and name; with duplicates, the first child found is returned,
			// and null if none matches.
			if (r.isModel() && r.getModelType().equals(type) && r.getVName().equals(name))
				res = r;
		}

		return res;
	}

	/**
	 * Imports a local model.
	 */
	public RemoteEntry importModel(IPVModel model, RemoteEntry parent) throws CoreException, IOException {
		IModelManager mman = ConsulCorePlugin.getDefault().getModelManager();

		URL url = calcNewModelPath(parent);
		mman.importModel(model, url, null);

		checkAndCreateResourceMapping();

		if (parent == null)
			parent = getRootEntry();

		RemoteEntry res = null;
		Iterator<IPVElement> idx = parent.getChildren().iterator();
		while(res == null && idx.hasNext()) {
			RemoteEntry r = (RemoteEntry)idx.next();
			// Matches the imported model's ID among the parent's direct children.
			if (r.getID().equals(model.getID()))
				res = r;
		}

		return res;
	}

	/**
	 * Imports a model from an external url.
	 */
	public RemoteEntry importModel(URL url, RemoteEntry parent) throws CoreException, IOException {
		IModelManager mman = ConsulCorePlugin.getDefault().getModelManager();

		URL desturl = calcNewModelPath(parent);

		// The source's ID is read before the import so that the new entry can be found by it.
		ModelInfo mi = mman.getModelInfos(new URL[]{url}, false)[0];
		mman.importModel(url, desturl, null);

		checkAndCreateResourceMapping();

		if (parent == null)
			parent = getRootEntry();

		RemoteEntry res = null;
		Iterator<IPVElement> idx = parent.getChildren().iterator();
		while(res == null && idx.hasNext()) {
			RemoteEntry r = (RemoteEntry)idx.next();
			if (r.getID().equals(mi.getID()))
				res = r;
		}

		return res;
	}

	private URL calcNewModelPath(RemoteEntry re) {
		URL res = null;

		StringBuffer path = new StringBuffer();

		// Builds the path from the entry up to the elements root, with IDs only. Example: project
		// P and entries root→A→B with re=B gives "/A/B", then "/P/A/B", and "/P/A/B#r" with
		// revision r. A null entry gives "/P".
		while(re != null && !re.getID().equals(getElementsRootID())) {
			path.insert(0, re.getID().toString());
			path.insert(0, "/");

			re = (RemoteEntry)getElementWithID(re.getParentID());
		}
		path.insert(0, getID().toString());
		path.insert(0, "/");

		try {
			if (getRevision() != null)
				path.append("#").append(getRevision());
			// Uses the core URL's host and port with the "pvrm" scheme and RemoteModelURLHandler;
			// on a MalformedURLException the error is logged and null is returned.
			res = new URL("pvrm", m_CoreUrl.getHost(), m_CoreUrl.getPort(), path.toString(), new RemoteModelURLHandler());
		}
		catch (MalformedURLException e) {
			Logger.log(e);
		}

		return res;
	}

	/**
	 * Returns the type of a revision
	 */
	public String getRevisionType() {
		String result = "";
		try {
			// A CoreException is swallowed and "" is returned.
			result = m_ProjectManager.getRevisionType(this);
		} catch (CoreException e) { }
		return result;
	}
}
