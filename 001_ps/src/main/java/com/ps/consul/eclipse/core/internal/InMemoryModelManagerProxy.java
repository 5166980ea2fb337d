/*
 * Wraps a core IModelManager so that a set of in-memory models can be addressed by ID or URL
 * alongside the models the core manages. Lookups (open, export, getModelUrl, getModelInfos)
 * consult the in-memory maps first and fall back to the core; close, save, delete and update calls
 * on in-memory models are not passed on, and update reports an empty core result for them. Models
 * that an in-memory model references are opened through the core and cached in m_OpenedModels
 * until dispose closes them. Added models get this proxy as their manager, and dispose hands them
 * back to the core manager.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.ModelFinder;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.internal.model.compatibility.InternalConsulModel;
import com.ps.consul.eclipse.core.model.IModelOpenCloseListener;
import com.ps.consul.eclipse.core.model.IModelUpdateListener;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

public class InMemoryModelManagerProxy implements IModelManager{

	/**
	 * Delegate for everything not held in memory; dispose sets it to null, so the proxy must not
	 * be used afterwards.
	 */
	private IModelManager m_CoreModelManager = null;
	/* A map that can be used to map the IDs of models in memory to the models itself*/
	private final Map<ID,InternalConsulModel> m_IDModelMap = new HashMap<ID,InternalConsulModel>();
	/* The same mapping as idModelMap but this maps from the urls of the models*/
	private final Map<String,IPVModel> m_URLModelMap = new HashMap<String,IPVModel>();
	/* The mapping of the ID to the URL that was used to open the model*/
	private final Map<ID,URL> m_IDURLMap =new HashMap<ID,URL>();
	/* A cache for all models that are opened as reference models*/
	private final Map<ID,IPVModel> m_OpenedModels = new HashMap<ID,IPVModel>();
	

	public InMemoryModelManagerProxy(IModelManager coreModelManager) {
		super();
		m_CoreModelManager = coreModelManager;
	}
	
	/**
	 * The two lists are paired by position, the first URL with the first model.
	 */
	public InMemoryModelManagerProxy(IModelManager coreModelManager, List<URL> urls, List<InternalConsulModel> models) {
		this(coreModelManager);
		addContextMemoryModels(urls, models);
	}
	
	/**
	 * Stops at the end of the shorter list, so with three URLs and two models only two pairs are
	 * added and the third URL is ignored.
	 */
	public void addContextMemoryModels(List<URL> urls, List<InternalConsulModel> models) {
		Iterator<URL> idx = urls.iterator();
		Iterator<InternalConsulModel> idy = models.iterator();
		while (idx.hasNext() && idy.hasNext()) {
			addContextMemoryModel(idx.next(), idy.next());
		}
	}

	/**
	 * A model added with a null URL is reachable only by ID, and getModelUrl then falls back to
	 * the core for it.
	 */
	public void addContextMemoryModel(URL url, InternalConsulModel model) {	
		m_IDModelMap.put(model.getID(), model);
		if (url != null) {
			m_URLModelMap.put(url.toString(), model);
			m_IDURLMap.put(model.getID(), url);
		}
		model.setManager(this);
	}
	
	/**
	 * The URL is found through the ID-to-URL map so its string key can be dropped too; the model's
	 * manager is not reset here, unlike in dispose.
	 */
	public void removeContextMemoryModel(IPVModel model) {
		URL url = m_IDURLMap.remove(model.getID());
		m_IDModelMap.remove(model.getID());
		if (url != null) {
			m_URLModelMap.remove(url.toString());
		}
	}

	public void addOpenCloseListener(IModelOpenCloseListener listener) {
		m_CoreModelManager.addOpenCloseListener(listener);
	}

	public void addUpdateListener(IModelUpdateListener listener) {
		m_CoreModelManager.addUpdateListener(listener);
	}

	/**
	 * Each closeModel overload does nothing for a model held in the ID map and passes every other
	 * model to the core.
	 */
	public void closeModel(IPVModel model) throws CoreException {
		if (!m_IDModelMap.containsKey(model.getID())) {
			m_CoreModelManager.closeModel(model);
		}
	}

	public void closeModel(IPVModel model, IResultListener listener)
			throws CoreException {
		if (!m_IDModelMap.containsKey(model.getID())) {
			m_CoreModelManager.closeModel(model, listener);
		}
	}

	public void closeModel(IPVModel model, boolean undo) throws CoreException {
		if (!m_IDModelMap.containsKey(model.getID())) {
			m_CoreModelManager.closeModel(model, undo);
		}
	}

	public void closeModel(IPVModel model, boolean undo,
			IResultListener listener) throws CoreException {
		if (!m_IDModelMap.containsKey(model.getID())) {
			m_CoreModelManager.closeModel(model, undo, listener);
		}
	}

	/**
	 * Only the core's models are closed; in-memory models and cached referenced models stay as
	 * they are.
	 */
	public void closeModels() throws CoreException {
		m_CoreModelManager.closeModels();
	}

	public void createModel(URL url, String name, String type) throws CoreException {
		m_CoreModelManager.createModel(url, name, type);
	}

	/**
	 * URL keys are compared as strings, so the URL must have the same string form as the one used
	 * when the model was added.
	 */
	public void deleteModel(URL url) throws CoreException {
		if (!m_URLModelMap.containsKey(url.toString())) {
			m_CoreModelManager.deleteModel(url);
		}
		
	}

	/**
	 * For an in-memory model the model itself is returned rather than an export from the core.
	 */
	public IPVModel exportModel(URL url) throws CoreException {
		IPVModel result = m_URLModelMap.get(url.toString());
		if (result == null) {
			result = m_CoreModelManager.exportModel(url);
		}
		return result;
	}

	public ModelInfo[] getModelInfos(URL[] urls) throws CoreException {
		return getModelInfos(urls, true);
	}
	/**
	 * Fills in-memory slots first, asks the core only for the rest and then fills the empty slots
	 * in order. For [a, b, c] with b in memory, slot 1 is built here, the core is asked for [a, c]
	 * and its two answers go to slots 0 and 2. If the core returns fewer entries, the last empty
	 * slots stay null.
	 */
	public ModelInfo[] getModelInfos(URL[] urls, boolean continueOnError) throws CoreException {
		ModelInfo[] result = new ModelInfo[urls.length];
		List<URL> coreURLs = new ArrayList<URL>();
		for (int i = 0; i < urls.length; i++) {
			IPVModel model = m_URLModelMap.get(urls[i].toString());
			if (model != null) {
				result[i] = new ModelInfo(model, urls[i]);
			} else {
				coreURLs.add(urls[i]);
			}
		}
		URL[] curls = coreURLs.toArray(new URL[coreURLs.size()]);
		ModelInfo[] coreInfos = m_CoreModelManager.getModelInfos(curls, continueOnError);
		Iterator<ModelInfo> iter = Arrays.asList(coreInfos).iterator();
		for (int i = 0; i < urls.length && iter.hasNext(); i++) {
			if (result[i] == null) {
				result[i] = iter.next();
			}
		}
		return result;
	}

	/**
	 * Only models added with a non-null URL are found here; others are looked up in the core.
	 */
	public URL getModelUrl(ID id) {
		URL result = m_IDURLMap.get(id);
		if (result == null) {
			result = m_CoreModelManager.getModelUrl(id);
		}
		return result;
	}

	public void importModel(IPVModel model, URL url, IResultListener listener)
			throws CoreException {
		m_CoreModelManager.importModel(model, url, listener);
	}

	public void importModel(URL src, URL url, IResultListener listener)
			throws CoreException {
		m_CoreModelManager.importModel(src, url,listener);
	}

	public IPVModel openModel(URL url) throws CoreException {
		IPVModel result = m_URLModelMap.get(url.toString());
		if (result == null) {
			result = m_CoreModelManager.openModel(url);
		}
		return result;
	}

	public IPVModel openModel(URL url, String type) throws CoreException {
		IPVModel result = m_URLModelMap.get(url.toString());
		if (result == null) {
			result = m_CoreModelManager.openModel(url, type);
		}
		return result;
	}

	public IPVModel openModel(ID id) throws CoreException {
		IPVModel result = m_IDModelMap.get(id);
		if (result == null) {
			result = m_CoreModelManager.openModel(id);
		}
		return result;
	}

	public IPVModel openModel(ID id, String type) throws CoreException {
		IPVModel result = m_IDModelMap.get(id);
		if (result == null) {
			result = m_CoreModelManager.openModel(id, type);
		}
		return result;
	}

	public IPVModel openReferencedModel(IPVModel model, ID rid)
			throws CoreException {
		// Three cases: the referenced model is itself in memory and is returned; the referencing
		// model is in memory, so the reference is opened by ID through realOpenModel and cached;
		// otherwise the core resolves it against the referencing model.
		IPVModel result = m_IDModelMap.get(rid);
		if (result == null) {
			if (m_IDModelMap.containsKey(model.getID())) {
				result = realOpenModel(model, rid, null);
			} else {
				result = m_CoreModelManager.openReferencedModel(model, rid);
			}
		}
		return result;
	}

	/**
	 * Checks the cache first. If the core cannot open the ID, the models related to refModel are
	 * searched for one with that ID and opened by URL; if none matches, the original exception is
	 * rethrown, and a failure of the URL open propagates too. The result is cached under its own
	 * ID so later lookups hit the cache.
	 */
	private IPVModel realOpenModel(IPVModel refModel, ID id, String type) throws CoreException {
		IPVModel result = m_OpenedModels.get(id);
		if (result == null) {
			try {
				result = m_CoreModelManager.openModel(id,type);
			} catch (CoreException ce) {
				/* The referenced model was not found. But it is often possible to find it. So try that.*/
				URL url = findURLForID(refModel, id);
				if (url == null) {
					throw ce;
				} else {
					result = m_CoreModelManager.openModel(url,type);
				}
			}
			m_OpenedModels.put(result.getID(), result);
		}
		return result;
	}

	/* Find the URL in the neighborhood of the referencing model ref*/
	private URL findURLForID(IPVModel ref, ID id) {
		// Returns the URL of the first related model whose ID matches, or null if none does.
		ModelInfo[] infos = ModelFinder.getRelatedModels(ref, 7);
		URL result = null;
		for (int i = 0; result == null && i < infos.length; i++) {
			if (infos[i].getID().equals(id)) {
				result = infos[i].getModelURL();
			}
		}
		return result;
	}

	/**
	 * Same three cases as the overload without a type, passing the type on to whichever path opens
	 * the model.
	 */
	public IPVModel openReferencedModel(IPVModel model, ID rid, String type)
			throws CoreException {
		IPVModel result = m_IDModelMap.get(rid);
		if (result == null) {
			if (m_IDModelMap.containsKey(model.getID())) {
				result = realOpenModel(model, rid, type);
			} else {
				result = m_CoreModelManager.openReferencedModel(model, rid, type);
			}
		}
		return result;
	}

	public void removeOpenCloseListener(IModelOpenCloseListener listener) {
		m_CoreModelManager.removeOpenCloseListener(listener);
	}

	public void removeUpdateListener(IModelUpdateListener listener) {
		m_CoreModelManager.removeUpdateListener(listener);
	}

	/**
	 * Saving is skipped for in-memory models, and the listener is not called for them.
	 */
	public void saveModel(IPVModel model, IResultListener listener)
			throws CoreException {
		if (!m_IDModelMap.containsKey(model.getID())) {
			m_CoreModelManager.saveModel(model, listener);
		}
	}

	public void saveModelAs(IPVModel model, URL url, IResultListener listener)
			throws CoreException {
		if (!m_IDModelMap.containsKey(model.getID())) {
			m_CoreModelManager.saveModelAs(model, url, listener);
		}
	}

	public void syncModel(Collection<Node> updates) {
		m_CoreModelManager.syncModel(updates);
	}

	/**
	 * In-memory models never reach the core; callers get the core result that Modeling builds from
	 * null instead of an answer from the core.
	 */
	public Node updateModel(IPVModel model, Node msg) throws CoreException {
		Node result = null;
		if (!m_IDModelMap.containsKey(model.getID())) {
			result = m_CoreModelManager.updateModel(model, msg);
		} else {
			result = Modeling.createCoreResult(null);
		}
		return result;
	}

	/**
	 * The listener receives success at once for an in-memory model, so callers waiting on it are
	 * not left pending.
	 */
	public void updateModel(IPVModel model, Node msg, IResultListener listener)
			throws CoreException {
		if (!m_IDModelMap.containsKey(model.getID())) {
			m_CoreModelManager.updateModel(model, msg, listener);
		} else {
			listener.setSuccess(Modeling.createCoreResult(null));
		}
	}

	/**
	 * Head updates always go to the core, whichever models are in memory.
	 */
	public Node updateModelHead(ICoreManager manager, Node msg)
			throws CoreException {
		return m_CoreModelManager.updateModelHead(manager, msg);
	}

	public void updateModelHead(ICoreManager manager, Node msg,
			IResultListener listener) throws CoreException {
		m_CoreModelManager.updateModelHead(manager, msg, listener);
	}

	/**
	 * Managers are handed back before the maps are cleared, since the model set is read from the
	 * ID map. Each cached referenced model is closed through the core; a failure is logged and the
	 * rest are still closed. The core reference is dropped last because the loop above needs it.
	 */
	public void dispose() {
		Iterator<InternalConsulModel> iter = m_IDModelMap.values().iterator();
		while (iter.hasNext()) {
			InternalConsulModel m = iter.next();
			m.setManager(m_CoreModelManager);
		}
		m_IDModelMap.clear();
		m_IDURLMap.clear();
		m_URLModelMap.clear();
		for (IPVModel m : m_OpenedModels.values()) {
			try {
				m_CoreModelManager.closeModel(m);
			}
			catch (CoreException e) {
				Logger.log(e);
			}
		}
		m_OpenedModels.clear();
		m_CoreModelManager = null;
	}

}
