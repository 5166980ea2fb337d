/*
 * Keeps the client-side registry of open models and sends model messages (open, close, save,
 * create, import, export, delete, undo) as XML nodes to the core manager that serves each URL.
 * Opened models live in the inherited ModelCache, where open, use and reference counts decide when
 * a model is finally destroyed. Models can reference other models, so closing the last user closes
 * its references in a cascade. Every outgoing request carries the shared ticket list from
 * m_TicketMap, which incoming updates refresh. Listeners registered in code or through extension
 * points hear about opens, closes and updates, and an update listener can veto an update.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreConnectionListener;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.ListenerList;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelFinder;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.ModelPatcher;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.internal.model.compatibility.InternalUpdateConsulModel;
import com.ps.consul.eclipse.core.model.IModelOpenCloseListener;
import com.ps.consul.eclipse.core.model.IModelUpdateListener;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelCreator;
import com.ps.consul.eclipse.core.model.ModelException;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.model.ModelUpdateEvent;
import com.ps.consul.eclipse.core.model.pv.PVModel;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.remote.RemoteProjectManager;
import com.ps.object.Logger;
import com.ps.object.Semaphore;
import com.ps.object.SemaphoreFactory;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ModelManager extends ModelCache implements IModelManager {

	/**
	 * Extension point IDs, looked up under this plugin's bundle symbolic name the first time
	 * listeners are fired.
	 */
	private static String EXT_UPDATE_ID = "ModelUpdateListeners"; //$NON-NLS-1$
	private static String EXT_OPENCLOSE_ID = "ModelOpenCloseListeners"; //$NON-NLS-1$
	
	private final ListenerList<IModelUpdateListener> m_UpdateListeners = new ListenerList<IModelUpdateListener> ();
	private final ListenerList<IModelOpenCloseListener> m_OpenCloseListeners = new ListenerList<IModelOpenCloseListener> ();
	/**
	 * Set once the update extensions have been read, so the extension registry is scanned only
	 * once per manager.
	 */
	private boolean m_ExtLoaded = false;
	private boolean m_OpenCloseExtLoaded = false;
	
	/**
	 * Maps model IDs to URLs. openModel(URL) and getModelInfos fill it, and openModel(ID) and
	 * openReferencedModel read it to find a model that is not cached yet.
	 */
	private final ModelRepository m_Repro = new ModelRepository();

	/**
	 * ModelInfo per URL string, holding only infos fetched from a core; a head update clears it
	 * all, and an open or delete drops the matching entry.
	 */
	private final Map<String, ModelInfo> m_ModelInfoCache = new HashMap<String, ModelInfo>();
	
	public ModelManager() {
		// Registered at construction so an interrupted core connection removes that core's models
		// from the cache.
		CoreManager.addConnectionListener(m_CoreListener);
	}
	
	private class ConnectionListener implements ICoreConnectionListener {

		public void preRequest(ICoreManager cman, Element msg, String result) {
			//Nothing to do here			
		}

		public void postRequest(ICoreManager cman, Element msg, String result) {
			//Nothing to do here			
		}

		public void preConnect(ICoreManager cman) {
			//Nothing to do here			
		}

		public void postConnect(ICoreManager cman) {
			//Nothing to do here			
		}

		public void preDisconnect(ICoreManager cman) {
			//Nothing to do here			
		}

		public void postDisconnect(ICoreManager cman) {
			//Nothing to do here			
		}

		/**
		 * On interruption every cached model served by this core is closed and destroyed locally.
		 */
		public void interrupted(ICoreManager cman, CoreException cause) {
			uncacheModels(cman);
		}

		public int getPriority() {
			return 151;
		}
	}
	
	private final ICoreConnectionListener m_CoreListener = new ConnectionListener();
	
	/**
	 * Each model served by cman gets a close event with count 0 and is then destroyed; a destroy
	 * failure is logged so the rest are still handled.
	 */
	private synchronized void uncacheModels(ICoreManager cman) {
		Iterator<ModelCacheItem> idx = getUsedModels().iterator();
		while (idx.hasNext())
		{
			ModelCacheItem item = idx.next();
			if (item.getModel().getCoreManager() == cman)
			{
				fireCloseModel(item, 0);
				try {
					destroyModel(item);
				} catch (CoreException e) {
					Logger.log(e);
				}
			}
		}

	}
	

	/**
	 * The connection listener is removed before the repository and cache are disposed, so no
	 * interruption can reach a half-disposed manager.
	 */
	public void dispose()
	{
		CoreManager.removeConnectionListener(m_CoreListener);
		m_Repro.dispose();
		super.dispose();		
	}
	
	public void addUpdateListener(IModelUpdateListener listener) {
		m_UpdateListeners.add(listener);
	}
	
	public void removeUpdateListener(IModelUpdateListener listener) {
		m_UpdateListeners.remove(listener);
	}
	
	/**
	 * A listener that throws is removed and logged, so a broken listener fails only once and the
	 * others still run.
	 */
	private void fireModelUpdate(IPVModel model, ModelUpdateEvent event) {
		addUpdateExtensions();
		List<IModelUpdateListener> l = m_UpdateListeners.getListenerList();
		for (IModelUpdateListener i : l) 
		{
			try {
				i.doModelUpdate(model, event);
			}
			catch (Exception e) {
				m_UpdateListeners.remove(i);
				Logger.log(e);
			}
		}
	}
	
	/**
	 * Each configuration element's "class" attribute is instantiated; objects of another type are
	 * ignored. The flag is set even when the extension point is missing, so the lookup is never
	 * repeated.
	 */
	private void addUpdateExtensions() {
		if (!m_ExtLoaded)
		{	      
			String pid = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
			IExtensionPoint extPoint = Platform.getExtensionRegistry().getExtensionPoint(pid, EXT_UPDATE_ID);

			IExtension[] exts = extPoint != null ? extPoint.getExtensions() : null;
			IConfigurationElement[] cfgs = null; 

			for (int i = 0; exts != null && i < exts.length; i++) 
			{
				cfgs = exts[i].getConfigurationElements();
				for (int j = 0; cfgs != null && j < cfgs.length; j++)
				{
					try {
						Object obj = cfgs[j].createExecutableExtension("class"); //$NON-NLS-1$
						if (obj instanceof IModelUpdateListener)
							addUpdateListener((IModelUpdateListener)obj);
					} catch (CoreException e) {				
						Logger.log(e);
					}							
				}
			}
			m_ExtLoaded = true;
		}
	}
	
	/**
	 * Same lazy, one-time loading as addUpdateExtensions, for open/close listeners.
	 */
	private void addOpenCloseExtensions() {
		if (!m_OpenCloseExtLoaded)
		{	      
			String pid = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
			IExtensionPoint extPoint = Platform.getExtensionRegistry().getExtensionPoint(pid, EXT_OPENCLOSE_ID);

			IExtension[] exts = extPoint != null ? extPoint.getExtensions() : null;
			IConfigurationElement[] cfgs = null; 

			for (int i = 0; exts != null && i < exts.length; i++) 
			{
				cfgs = exts[i].getConfigurationElements();
				for (int j = 0; cfgs != null && j < cfgs.length; j++)
				{
					try {
						Object obj = cfgs[j].createExecutableExtension("class"); //$NON-NLS-1$
						if (obj instanceof IModelOpenCloseListener)
							addOpenCloseListener((IModelOpenCloseListener)obj);
					} catch (CoreException e) {				
						Logger.log(e);
					}							
				}
			}
			m_OpenCloseExtLoaded = true;
		}
	}
	
	public Node updateModel(IPVModel model, Node msg) throws CoreException {
		Node result = update(model, msg);
		return result;
	}
	
	/**
	 * Order matters: the model's own notification runs first, then the listeners, who may veto
	 * with an exception before anything reaches the core. With runs starting at 1 there are at
	 * most two requests: if the first fails with that status, runs drops to 0 and the loop
	 * repeats, and if the second fails the same way the exception is rethrown.
	 */
	private Node update(IPVModel model, Node msg) throws CoreException {
		if (model instanceof InternalUpdateConsulModel)
			((InternalUpdateConsulModel)model).fireModelUpdate(msg);

		fireModelUpdate(model, msg);
		int runs = 1;
		Node result = null;
		// retry once with fresh tickets when the core answers with status 69926
		while (result == null && runs >= 0)
		{
			// Called on every pass so that a retry sends the ticket list as it stands at that
			// moment.
			addTickets(msg);
			try {
				result = model.getCoreManager().requestModeling(msg);
			}
			catch (CoreException ce)
			{
				if (ce.getStatus().getCode() == 69926 && runs > 0)
				{
					runs--;
					continue;
				}
				else
					throw ce;
			}
		}
		return result;		
	}

	public void updateModel(IPVModel model, Node msg, IResultListener listener) throws CoreException {
		update(model, msg, listener);
	}
	
	
	/**
	 * Asynchronous variant: the reply goes to the listener and there is no retry.
	 */
	private void update(IPVModel model, Node msg, IResultListener listener) throws CoreException {
		if (model instanceof InternalUpdateConsulModel)
			((InternalUpdateConsulModel)model).fireModelUpdate(msg);
		fireModelUpdate(model, msg);
		addTickets(msg);
		model.getCoreManager().requestModeling(msg, listener);
	}
	
	/**
	 * All listeners share one event; if any of them set the veto, the update is refused with code
	 * 4099, naming the model and the veto message.
	 */
	private void fireModelUpdate(IPVModel model, Node msg) throws CoreException {
		ModelUpdateEvent event = new ModelUpdateEvent(msg);
		fireModelUpdate(model, event);
		if (event.getVeto())
			throw CoreManager.makeCoreException(4099, MessageFormat.format(Messages.ModelManager_4,new Object[]{model.getName(), event.getVetoMsg()}));
	}
	
	/**
	 * The whole ModelInfo cache is cleared before sending, so the next getModelInfos asks the core
	 * again for every URL not currently open.
	 */
	public Node updateModelHead(ICoreManager manager, Node msg)
	throws CoreException {
		m_ModelInfoCache.clear();
		return manager.requestModeling(msg);
	}
	
	public void updateModelHead(ICoreManager manager, Node msg, IResultListener listener)
	throws CoreException {
		m_ModelInfoCache.clear();
		manager.requestModeling(msg, listener);
	}
	
	/**
	 * Update nodes for models that were not in the cache when they arrived; each syncModel call
	 * offers them again.
	 */
	private final Vector<Node> 		m_PendingChanges = new Vector<Node>();
	
	/**
	 * Groups the changed child nodes by model, so each model receives a single sync call with all
	 * of its changes from one batch.
	 */
	private static class ModelSyncCache
	{
		private final HashMap<IPVModel, Vector<Node>> m_Modelchanges = new HashMap<IPVModel, Vector<Node>>(); 
		
		/**
		 * Creates the list for a model the first time it is asked for, so callers can always
		 * append.
		 */
		Vector<Node> getCache(IPVModel model)
		{
			if (!m_Modelchanges.containsKey(model))
			{
				Vector<Node> v = new Vector<Node>();
				m_Modelchanges.put(model, v);
			}
			return m_Modelchanges.get(model);
		}
		
		/**
		 * Hands each model its collected changes, then clears the map so a second sync does not
		 * replay them.
		 */
		void sync()
		{
			Iterator<IPVModel> idx = m_Modelchanges.keySet().iterator();
			while (idx.hasNext())
			{
				IPVModel model = idx.next();
				Vector<Node> v = m_Modelchanges.get(model);
				model.sync(v);
			}
			m_Modelchanges.clear();
		}
	}
	
	/**
	 * Pending updates from earlier calls are retried before the new ones. What neither pass could
	 * apply goes to RemoteProjectManager, and whatever that returns is stored as pending for the
	 * next call. The lock is held only while copying or storing, so model syncs run outside it.
	 */
	public void syncModel(Collection<Node> updates)
	{
		Vector<Node> pending = null;
		synchronized (m_PendingChanges)
		{
			pending = new Vector<Node>(m_PendingChanges);
			m_PendingChanges.clear();
		}
		
		pending = internalSyncModel(pending);
		Vector<Node> newpending = internalSyncModel(updates);
		pending.addAll(newpending);
		pending = RemoteProjectManager.getInstance().syncProject(pending);

		synchronized (m_PendingChanges)
		{
			m_PendingChanges.addAll(pending);
		}
	}
	
	/**
	 * Example: an "update" with mid=A, changeticket=T, undo=3 and two children, where A is cached:
	 * T is recorded for A, A's undo count becomes 3 and both children are queued for A. If A is
	 * not cached, the whole node is returned as pending, but T is still recorded. Nodes with any
	 * other name are logged and dropped.
	 */
	public Vector<Node> internalSyncModel(Collection<Node> updates)
	{
		Vector<Node> pending = new Vector<Node>();
		Map<ID, String> tickets = new HashMap<ID, String>();
		
		Iterator<Node> idx = updates.iterator();
		ModelSyncCache ccache = new ModelSyncCache();
		while (idx.hasNext())
		{
			Node update = idx.next();
			if (update.getNodeName().equals("update")) //$NON-NLS-1$
			{
				ID modelID = new ID(NodeEx.getAttribute(update, "mid")); //$NON-NLS-1$
				if (modelID != null)
				{
					if (NodeEx.hasAttribute(update, "changeticket")) //$NON-NLS-1$
					{
						String ticket = NodeEx.getAttribute(update, "changeticket"); //$NON-NLS-1$
						tickets.put(modelID, ticket);
					}
					
					ModelCacheItem item = findModel(modelID);
					if (item != null)
					{
						if (NodeEx.hasAttribute(update, "undo")) //$NON-NLS-1$
						{
							// A non-numeric value throws NumberFormatException out of the method
							// before any queued change is synced.
							int undo = Integer.valueOf(NodeEx.getAttribute(update, "undo")).intValue(); //$NON-NLS-1$
							((PVModel)item.getModel()).setUndoCount(undo);
						}
						if (NodeEx.hasAttribute(update, "redo")) //$NON-NLS-1$
						{
							int redo = Integer.valueOf(NodeEx.getAttribute(update, "redo")).intValue();  //$NON-NLS-1$
							((PVModel)item.getModel()).setRedoCount(redo);
						}
						
						NodeList list = update.getChildNodes();
						for(int i = 0; i < list.getLength(); i++)
							ccache.getCache(item.getModel()).add(list.item(i));
					}
					else
						pending.add(update);					
				}
				else
					Logger.log(Messages.ModelManager_14);
			}
			else
			{
				Logger.log(MessageFormat.format(Messages.ModelManager_15,new Object[]{update.getNodeName()}));
			}
		}
		
		// Models are synced only after the whole batch is grouped; the tickets are stored after
		// that.
		ccache.sync();
		addTickets(tickets);
		
		return pending;
	}
	

	/**
	 * Copies each entry into m_TicketMap; a newer ticket for the same ID replaces the older one.
	 */
	private void addTickets(Map<ID, String> m_TicketCache)
	{
		Iterator<Map.Entry<ID, String>> tdx = m_TicketCache.entrySet().iterator();
		while (tdx.hasNext())
		{
			Map.Entry<ID, String> entry = tdx.next();
			addTicket(entry.getKey(), entry.getValue());
		}		
	}
	
	public IPVModel openModel(ID id) throws CoreException {
		return openModel(id, null);
	}
	
	/**
	 * The cache is checked first, then the repository for a location. A model opened fresh by ID
	 * is returned without checking its type here, because the type only goes into the open
	 * message. A cached model of another type gives 4096, and an ID with no known location gives
	 * 4098.
	 */
	public IPVModel openModel(ID id, String type) throws CoreException {
		ModelCacheItem item = findOpenModel(id);
		if (item == null)
		{
			URL url = m_Repro.getLocation(id);
			if (url != null)
			{
				item = internalOpenModel(url, type);
				fireOpenModel(item);
				return item.getModel();		
			}
		}
		if (item != null)
		{
			if (type == null || type.equals(item.getModel().getType()))
			{
				fireOpenModel(item);	
				return item.getModel();
			}
			item.closed();
			throw CoreManager.makeCoreException(4096, MessageFormat.format(Messages.ModelManager_16,new Object[]{type,id.toString()}));
		}
		throw CoreManager.makeCoreException(4098, MessageFormat.format(Messages.ModelManager_17,new Object[]{id.toString()})); 
	}
	
	public IPVModel openModel(URL url) throws CoreException {
		return openModel(url, null);
	}
	
	/**
	 * A null URL is refused with 4098. A freshly opened model's ID is stored with its URL in the
	 * repository, so openModel(ID) can find it later.
	 */
	public IPVModel openModel(URL url, String type) throws CoreException {
		IPVModel model = null;
		if (url != null)
		{
			ModelCacheItem item = findOpenModel(url);
			if (item == null)
			{
				item = internalOpenModel(url, type);
				fireOpenModel(item);		
				m_Repro.storeLocation(item.getModel().getID(), url);
				model = item.getModel();
			}
			else
			{
				if (type == null || type.equals(item.getModel().getType()))
				{
					fireOpenModel(item);	
					model = item.getModel();
				}
				else
				{
					item.closed();
					throw CoreManager.makeCoreException(4096, MessageFormat.format(Messages.ModelManager_16,new Object[]{type,url.toString()}));	
				}
			}
		}
		else
			throw CoreManager.makeCoreException(4098, Messages.ModelManager_19);
		return model;
	}
	
	/**
	 * Builds the "openmodel" request, adding the type only when one is given; on a parser
	 * configuration failure it logs and returns null.
	 */
	private Node createOpenModelMsg(URL url, String type)
	{
		Node res = null;
		DocumentEx doc = new DocumentEx();
		try {
			doc.create();
			res = doc.createNode("openmodel"); //$NON-NLS-1$
			NodeEx.setAttribute(res, "url", url.toString()); //$NON-NLS-1$
			if (type != null)
				NodeEx.setAttribute(res, "type", type); //$NON-NLS-1$
		} catch (ParserConfigurationException e) {
			Logger.log(e);
		}
		return res;
	}
	
	/**
	 * Holds one entry per URL string while an open of that URL is in progress; its list holds the
	 * semaphores of threads waiting for that open.
	 */
	private final HashMap<String, Vector<Semaphore>> m_OpenMap = new HashMap<String, Vector<Semaphore>>();
	
	
	/**
	 * The first caller for a URL gets null and registers an empty waiter list, which makes it the
	 * opener. Each later caller gets a new semaphore appended to the list. Example: thread A asks
	 * for U and gets null, leaving {U: []}; thread B then gets s1, leaving {U: [s1]}, and blocks
	 * on s1.
	 */
	private synchronized Semaphore checkWaitOpen(URL url)
	{
		Semaphore sema = null;
		Vector<Semaphore> lock = m_OpenMap.get(url.toString());
		if (lock != null)
		{
			sema = SemaphoreFactory.createSemaphore();
			lock.add(sema);
		}
		else
			m_OpenMap.put(url.toString(), new Vector<Semaphore>());
		return sema;
	}
	
	/**
	 * A waiter wakes up and looks in the cache; if the opener failed, nothing is there and 256 is
	 * thrown. The opener takes the waiter list under the monitor, hands it to ModelOpenListener,
	 * sends the open message and blocks in synchronise until the reply arrives. On failure the
	 * waiters are woken before the exception is rethrown.
	 */
	private ModelCacheItem internalOpenModel(URL url, String type) throws CoreException {
		ModelCacheItem item = null;

		Semaphore s = checkWaitOpen(url);
		if (s != null)
		{
			s.acquire();
			item = findOpenModel(url);
			if (item == null)
				 throw CoreManager.makeCoreException(256, MessageFormat.format(Messages.ModelManager_40,new Object[]{url.toString()}));
		}
		else
		{
			ModelOpenListener ol = null;
			try {
				ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(url);

				Vector<Semaphore> waiters;
				synchronized (this) {
					waiters = m_OpenMap.get(url.toString());
				}
				ol = new ModelOpenListener(this, url, waiters, core);

				Node msg = createOpenModelMsg(url, type);
				core.requestModeling(msg, ol);
				ol.synchronise();	
				// The stale ModelInfo for this URL is dropped after a successful open.
				m_ModelInfoCache.remove(url.toString());
			} catch (CoreException e) {
				if (ol!= null)
					ol.wakeWaiters();
				throw e;			
			} 
			finally
			{
				// Removed in every case, so the next open of this URL starts fresh. Waiters that
				// queued after the listener woke the others are woken here.
				synchronized (this) {
					for (Semaphore late : m_OpenMap.remove(url.toString())) late.release();
				}
			}
			item = ol.getModelCacheItem();
		}
		return item;
	}
	
	public void closeModel(IPVModel model, boolean undo) throws CoreException {
		closeModel(model, undo, null);
	}
	
	/**
	 * Undo is attempted only when the model is changed, undo is requested, there is at least one
	 * undo step and the item has more than one user. All undo steps are sent in one message, then
	 * save and finish, or abort on ModelException. Any failure is only logged, and the close goes
	 * ahead.
	 */
	public void closeModel(IPVModel model, boolean undo, IResultListener listener) throws CoreException {
		if (model.isChanged() && undo && model.getUndoCount() > 0)
		{
			ModelCacheItem item = findModel(model.getID());
			if (item != null && item.getUseCount() > 1)
			{
				try {
					Document doc = Modeling.createDocument();
					Node msg = Modeling.createUndoMsg(doc, model.getID(), model.getUndoCount());
					model.update(msg);

					try {
						model.save();
						model.finish();
					} catch (ModelException e1) {
						model.abort();
						Logger.log(e1);
					}
				} catch (CoreException e) {
					Logger.log(e);
				}
			}
		}
		closeModel(model, listener);
	}
	
	public void closeModel(IPVModel model) throws CoreException {
		closeModel(model, (IResultListener)null);
	}
	
	/**
	 * An unknown model is logged and refused with 4098. If this is the last user (use count 1),
	 * the models it references are closed first. Then the listeners are told, the use is dropped,
	 * the model is finally closed if unused, and dead references are swept.
	 */
	public void closeModel(IPVModel model, IResultListener listener) throws CoreException {
		ModelCacheItem item = findCloseModel(model.getID());
		if (item != null)
		{
			if (item.getUseCount() == 1)
				closeReferencedModels(item);

			fireCloseModel(item);				
			item.closed();
			realCloseModel(item, model, listener);
			closeDeadReferences();
		}
		else
		{
			String msg = MessageFormat.format(Messages.ModelManager_41,new Object[]{model.getID().toString()});
			Logger.log(msg);
			throw CoreManager.makeCoreException(4098, msg);
		}
	}
	
	/**
	 * Lets only one cycle resolution and its cleanup run at a time.
	 */
	private final Object m_DeadRunLock = new Object();
	/**
	 * For each ID reported by ReferenceCycleResolver, the reference count is lowered to 1, so the
	 * single closeReferencedModel call removes the last reference and can close the model.
	 */
	private void closeDeadReferences()
	{
		synchronized (m_DeadRunLock) {
			ReferenceCycleResolver resolver = new ReferenceCycleResolver();
			Set<ID> deadReferences = resolver.resolve(this);
			Iterator<ID> ridx = deadReferences.iterator();
			while (ridx.hasNext())
			{
				ID rid = ridx.next();
				ModelCacheItem ritem = findModel(rid);
				if (ritem != null)
				{
					while (ritem.getRefCount() > 1)
						ritem.dereferenced();

					try {
						closeReferencedModel(rid);
					} catch (CoreException e) {
						Logger.log(e);
					}
				}
			}
		}
	}
	
	/**
	 * Closes one model per pass and then reads the used models again, since one close can also
	 * close referenced models and change the collection. Items with an open count of 0 are skipped
	 * in a pass.
	 */
	public void closeModels() throws CoreException {
		Collection<ModelCacheItem> models = getUsedModels();
		while(models != null && !models.isEmpty())
		{
			Iterator<ModelCacheItem> idx = models.iterator();
			while (idx.hasNext()) {
				ModelCacheItem model = idx.next();
				IPVModel m = model.getModel();
				if (model.getOpenCount() > 0)
					try {
						closeModel(m);
						break;
					} catch (CoreException e) {
						Logger.log(e);
					}
			}
			models = getUsedModels();
		}
	}
	
	private void realCloseModel(ModelCacheItem item, IPVModel model) throws CoreException {
		realCloseModel(item, model, (IResultListener)null);
	}
	
	/**
	 * Built once in the static block and handed to listeners when a close does not need a request;
	 * it stays null if the parser configuration fails.
	 */
	private static Node RESULT_SUCCESS;
	
	/**
	 * Acts only at use count 0. A model that does not allow finalizing gives 4097 with its state.
	 * The model is destroyed locally first, and "closemodel" is sent only while the core is
	 * connected. While the model is still in use, the listener gets the success result at once,
	 * without any request.
	 */
	private void realCloseModel(ModelCacheItem item, IPVModel model, IResultListener listener) throws CoreException {
		if (item.getUseCount() == 0)
		{
			if (item.getModel().finalizeAllowed())
			{
				ID mid = model.getID();
				destroyModel(item);
				if (model.getCoreManager().isConnected())
				{
					DocumentEx doc = new DocumentEx();
					try {
						doc.create();
						Node node = doc.createNode("closemodel"); //$NON-NLS-1$
						NodeEx.setAttribute(node, "mid", mid.toString()); //$NON-NLS-1$
						model.getCoreManager().requestModeling(node, listener);
					} catch (ParserConfigurationException e1) {
						Logger.log(e1);
					}
				}
			}
			else
				throw CoreManager.makeCoreException(4097, MessageFormat.format(Messages.ModelManager_44, new Object[]{Integer.toString(model.getState())}));
		}
		else if (listener != null)
			listener.setSuccess(RESULT_SUCCESS);
	}
	
	/**
	 * If finalizing fails, 4097 is thrown before removeModel, so the item stays cached. After a
	 * success the order is: remove from the cache, drop the ticket, finish, then dispose for
	 * PVModel.
	 */
	private void destroyModel(ModelCacheItem item) throws CoreException {
		IPVModel model = item.getModel();
		ID mid = model.getID();
		try {
			model.finalizse();
		} catch (ModelException e) {
			throw CoreManager.makeCoreException(4097, MessageFormat.format(Messages.ModelManager_45, new Object[]{e.getMessage()}));
		}
		removeModel(item);

		remTicket(mid);
		model.finish();
		if (model instanceof PVModel)
			((PVModel)model).dispose();
	}
	
	/**
	 * The reference list is read again after each close because closeReferencedModel removes that
	 * entry from the item; the loop ends when no references are left.
	 */
	private void closeReferencedModels(ModelCacheItem item) throws CoreException {
		Collection<ID> refs = item.getModelReferences();
		while(!refs.isEmpty())
		{
			ID rid = refs.iterator().next();
			closeReferencedModel(item, rid);
			refs = item.getModelReferences();
		}
	}
	
	public IPVModel openReferencedModel(IPVModel model, ID rid) throws CoreException {
		return openReferencedModel(model, rid, null);
	}
	
	/**
	 * A null parent gives 259, and asking for the model itself returns it without any counting. An
	 * unknown location is looked up in the repository, then again after ModelFinder has searched
	 * for related models. A type mismatch closes the item and gives 4096. The first reference from
	 * this parent records the reference and turns the open use into a reference use; a repeated
	 * reference only drops the open use. Open listeners fire only when the use count is 1. A
	 * parent that is not cached gives 4098 with the parent's ID.
	 */
	public IPVModel openReferencedModel(IPVModel model, ID rid, String type) throws CoreException {
		if (model == null)
			throw CoreManager.makeCoreException(259, Messages.ModelManager_46);
		
		if (model.getID().equals(rid))
			return model;
		
		ModelCacheItem item = findOpenModel(rid);		
		ModelCacheItem pitem = findModel(model.getID());
		if (pitem != null)
		{
			if (item == null)
			{
				URL url = m_Repro.getLocation(rid);
				if (url == null)
				{
					ModelFinder.getRelatedModels(model, 0x07);
					url = m_Repro.getLocation(rid);
				}
				
				if (url != null)
					item = internalOpenModel(url, type);
			}
			
			if (item != null)
			{
				if (type != null && !type.equals(item.getModel().getType()))
				{
					item.closed();
					realCloseModel(item, item.getModel());
					throw CoreManager.makeCoreException(4096, MessageFormat.format(Messages.ModelManager_16,new Object[]{type,rid.toString()}));
				}
				
				if (!pitem.hasModelReference(rid))
				{
					pitem.addModelReference(rid);
					item.referenced();
					item.closed();
					if (item.getUseCount() == 1)
						fireOpenModel(item);	
				}
				else
					item.closed();	
				return item.getModel();
			}
			else
				throw CoreManager.makeCoreException(4098, MessageFormat.format(Messages.ModelManager_17,new Object[]{rid.toString()}));
		}
		
		throw CoreManager.makeCoreException(4098, MessageFormat.format(Messages.ModelManager_17,new Object[]{model.getID().toString()}));
	}
	
	/**
	 * The parent drops its reference entry first, so closeReferencedModels can see the list
	 * shrink.
	 */
	private void closeReferencedModel(ModelCacheItem item, ID rid) throws CoreException {
		item.removeModelReference(rid);
		closeReferencedModel(rid);
	}
	
	/**
	 * The referenced model loses one reference. When its use count reaches 0, its own references
	 * are closed recursively before the model itself is closed.
	 */
	private void closeReferencedModel(ID rid) throws CoreException {
		ModelCacheItem ritem = findDerefModel(rid);
		if (ritem != null)
		{
			fireCloseModel(ritem);				
			ritem.dereferenced();
			if (ritem.getUseCount() == 0)
			{
				closeReferencedModels(ritem);				
				realCloseModel(ritem, ritem.getModel());
			}
		}
	}
	
	/**
	 * Does nothing when saving is not allowed. The local save comes first, then the "savemodel"
	 * request, with "formated" taken from the default settings. A failed request aborts the model
	 * and rethrows; a ModelException aborts it and gives 4097.
	 */
	public void saveModel(IPVModel model, IResultListener listener) throws CoreException {
		if (model.saveAllowed())
		{
			boolean formatedSave = ConsulCorePlugin.getDefault().getDefaultSettings().getSaveFormated();

			try {
				model.save();
				DocumentEx doc = new DocumentEx();
				try {
					doc.create();
					Node node = doc.createNode("savemodel"); //$NON-NLS-1$
					NodeEx.setAttribute(node, "mid", model.getID().toString()); //$NON-NLS-1$
					if (formatedSave)
						NodeEx.setAttribute(node, "formated", "true"); //$NON-NLS-1$ //$NON-NLS-2$
					try {
						model.getCoreManager().requestModeling(node, listener);
					} catch (CoreException e) {
						model.abort();
						throw e;
					}
				} catch (ParserConfigurationException e1) {
					Logger.log(e1);
				}
				model.finish();
			} catch (ModelException e) {
				model.abort();
				throw CoreManager.makeCoreException(4097, MessageFormat.format(Messages.ModelManager_54, new Object[]{e.getMessage()}));
			}
		}
	}

	/**
	 * Save-as sends a create request for the target URL, with the model serialized as content, to
	 * the core serving that URL.
	 */
	public void saveModelAs(IPVModel model, URL url, IResultListener listener) throws CoreException {
		importModel(ConsulCorePlugin.getDefault().getCoreManager(url), model, url, listener);
	}

	/**
	 * The new in-memory model is passed to the creator listeners before it is sent, and no result
	 * listener is used.
	 */
	public void createModel(URL url, String name, String type) throws CoreException {		
		ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(url);
		IPVModel model = ModelCreator.createModel(name, type);
		ModelCreatorListenerList.getInstance().fireCreatingModel(core, (ConsulModel)model, url);
		importModel(core, model, url, null);
	}
	
	public void importModel(IPVModel model, URL url, IResultListener listener) throws CoreException {		
		ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(url);
		ModelCreatorListenerList.getInstance().fireImportingModel(core, (ConsulModel)model, url);
		importModel(core, model, url, listener);
	}
	
	/**
	 * Sends "createmodel" with the model as text content and the current tickets. A parser
	 * configuration failure becomes 256.
	 */
	private void importModel(ICoreManager core, IPVModel model, URL url, IResultListener listener) throws CoreException 
	{
		DocumentEx doc = new DocumentEx();

		try {
			doc.create();
			Node node = doc.createNode("createmodel"); //$NON-NLS-1$
			NodeEx.setAttribute(node, "url", url.toString()); //$NON-NLS-1$

			setModelAsContent(node, model);
			addTickets(node);
			
			core.requestModeling(node, listener);
		} catch (ParserConfigurationException e) {
			throw CoreManager.makeCoreException(256, e.getMessage());
		}	
	}
	
	/**
	 * Only "file" URLs are accepted; any other protocol gives 256. The getModelInfos call on the
	 * source ignores its result and stops on the first error. IOException and parser failures
	 * become 256.
	 */
	public void importModel(URL src, URL url, IResultListener listener) throws CoreException {
		if (src.getProtocol().equals("file")) //$NON-NLS-1$
		{
			ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(url);
			getModelInfos(new URL[]{src}, false);
			DocumentEx doc = new DocumentEx();

			try {
				doc.create();
				Node node = doc.createNode("createmodel"); //$NON-NLS-1$
				NodeEx.setAttribute(node, "url", url.toString()); //$NON-NLS-1$
				setModelAsContent(node, src);
				addTickets(node);
				
				core.requestModeling(node, listener);
			} catch (ParserConfigurationException e) {
				throw CoreManager.makeCoreException(256, e.getMessage());
			} catch (IOException e) {
				throw CoreManager.makeCoreException(256, e.getMessage());
			}		
		}
		else
			throw CoreManager.makeCoreException(256, Messages.ModelManager_64);
	}
	
	private void setModelAsContent(Node node, URL src) throws IOException
	{
		String content = ModelCreator.serializeModel(src);
		NodeEx.setAttribute(node, "import", "text"); //$NON-NLS-1$ //$NON-NLS-2$
		NodeEx.setContent(node, content);
		content = null;
	}
	
	private void setModelAsContent(Node node, IPVModel model)
	{
		NodeEx.setAttribute(node, "import", "text"); //$NON-NLS-1$ //$NON-NLS-2$
		String content = ModelCreator.serializeModel(model);
		NodeEx.setContent(node, content);
		content = null;
	}
	
	/**
	 * Any failure, including a reply without "consulmodel", is logged and gives null, which
	 * exportModel turns into 256.
	 */
	private IPVModel exportModelFromRemote(ICoreManager core, URL url) throws CoreException
	{
		IPVModel model = null;
		DocumentEx doc = new DocumentEx();
		try {
			doc.create();
			Node node = doc.createNode("exportmodel"); //$NON-NLS-1$
			NodeEx.setAttribute(node, "url", url.toString()); //$NON-NLS-1$
			addTickets(node);
			Node result = core.requestModeling(node);
			Node root = new NodeEx(result).find("consulmodel"); //$NON-NLS-1$
			if (root != null) {
				model = ModelLogic.createLocalModel(root);
			}			
		}
		catch (Exception e)
		{
			Logger.log(e);
		}
		return model;		
	}
	
	/**
	 * Reads the file at the URL's URI path, patches the stream with ModelPatcher and builds a
	 * local model; any failure is logged and gives null.
	 */
	private IPVModel exportModelFromLocal(URL url) throws CoreException
	{
		IPVModel model = null;
		try (InputStream stream = new FileInputStream(url.toURI().getPath())) {
			model = ModelLogic.createLocalModel(ModelPatcher.patch(stream));
		}
		catch (Exception e)
		{
			Logger.log(e);
		}
		return model;
	}
	
	/**
	 * URLs served by the local core are read straight from disk; any other core is asked through
	 * an "exportmodel" request.
	 */
	public IPVModel exportModel(URL url) throws CoreException
	{
		IPVModel model = null;
		ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(url);	
		if (core != ConsulCorePlugin.getDefault().getLocalCoreManager())		
			model = exportModelFromRemote(core, url);
		else
			model = exportModelFromLocal(url);
		if (model == null)
			throw CoreManager.makeCoreException(256, MessageFormat.format(Messages.ModelManager_73,new Object[]{url.toString()}));
		return model;		
	}

	/**
	 * The cached info and the repository location are dropped before the request is sent, even if
	 * the request later fails.
	 */
	public void deleteModel(URL url) throws CoreException {		
		m_ModelInfoCache.remove(url.toString());
		m_Repro.removeLocation(url);
		ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(url);
		DocumentEx doc = new DocumentEx();
		try {
			doc.create();
			Node node = doc.createNode("deletemodel"); //$NON-NLS-1$
			NodeEx.setAttribute(node, "url", url.toString()); //$NON-NLS-1$
			addTickets(node);
			core.requestModeling(node);
		} catch (ParserConfigurationException e1) {
			Logger.log(e1);
		}
	}

	/**
	 * All URLs go in one "cmdlist" request to the core of the first URL. "continue" is set only
	 * when asked for. A null or empty array gives null.
	 */
	private Node getModelAttributes(URL[] url, boolean continueOnError) throws CoreException
	{
		if (url != null && url.length > 0)
		{
			ICoreManager core = ConsulCorePlugin.getDefault().getCoreManager(url[0]);	
			DocumentEx doc = new DocumentEx();
			try {
				doc.create();
				Node node = doc.createNode("cmdlist"); //$NON-NLS-1$
				if (continueOnError)
					NodeEx.setAttribute(node, "continue", "true"); //$NON-NLS-1$ //$NON-NLS-2$
				for (int i = 0; i < url.length; i++)
				{
					Node attr = doc.createNode("getmodelattr"); //$NON-NLS-1$
					NodeEx.setAttribute(attr, "url", url[i].toString()); //$NON-NLS-1$
					node.appendChild(attr);					
				}
				Node result = core.requestModeling(node);
				return result;
			} catch (ParserConfigurationException e1) {
				Logger.log(e1);
			}
		}
		return null;
	}

	public ModelInfo[] getModelInfos(URL[] urls) throws CoreException {
		return getModelInfos(urls, true);
	}
	
	/**
	 * Each URL is served, in this order, from an open model, from the info cache, or from one
	 * batched core query. Example: [A, B, C] with A open and B cached sends only C to the core.
	 * Reply children are matched to turls by position. The result keeps the input order and leaves
	 * out URLs without info. Only infos fetched from the core are cached.
	 */
	public ModelInfo[] getModelInfos(URL[] urls, boolean continueOnError) throws CoreException {
		Map<String, ModelInfo> infoCache = new HashMap<String, ModelInfo>();
		Vector<URL> tmp = new Vector<URL>();
		for(URL url : urls) {
			String urlstr = url.toString();
			ModelCacheItem mci = findModel(url);
			if (mci != null && mci.getModel() != null) {
				ModelInfo minfo = new ModelInfo(mci.getModel(), url);
				infoCache.put(urlstr, minfo);
			}
			else if (m_ModelInfoCache.containsKey(urlstr)) {
				infoCache.put(urlstr, m_ModelInfoCache.get(urlstr));
			}
			else {
				tmp.add(url);
			}
		}
		
		if (!tmp.isEmpty())	{			
			URL[] turls = tmp.toArray(new URL[tmp.size()]);					
			Node result = getModelAttributes(turls, continueOnError);
			NodeList subresults = result.getChildNodes();
			for(int i = 0; i < turls.length; i++) {
				Node mi = NodeEx.find(subresults.item(i), "modelinfo"); //$NON-NLS-1$
				if (mi != null) {
					ModelInfo minfo = new ModelInfo(mi, turls[i]);
					infoCache.put(turls[i].toString(), minfo);
					m_ModelInfoCache.put(turls[i].toString(), minfo);
				}
			}
		}
		Vector<ModelInfo> vec = new Vector<ModelInfo>();
		for (int i = 0; i < urls.length; i++) {
			ModelInfo info = infoCache.get(urls[i].toString());
			if (info != null) {
				vec.add(info);
			}
		}
		infoCache.clear();
		updateModelRepository(vec);
		return vec.toArray(new ModelInfo[vec.size()]);
	}
	
	/**
	 * Stores an ID-to-URL entry for every info; an exception is logged and the remaining infos are
	 * skipped.
	 */
	protected void updateModelRepository(Vector<ModelInfo> infos)
	{
		try {
			for(ModelInfo info : infos)
				m_Repro.storeLocation(info.getID(), info.getModelURL());
		} catch (Exception e) {
			Logger.log(e);
		}
	}
	
	/**
	 * A cached item's URL takes precedence over the repository.
	 */
	public URL getModelUrl(ID id) {
		URL url = null;
		ModelCacheItem item = findModel(id);
		if (item != null)
			url = item.getUrl();
		else
			url = m_Repro.getLocation(id);
		return url;
	}
	
	public void addOpenCloseListener(IModelOpenCloseListener listener) {
		m_OpenCloseListeners.add(listener);
	}
	
	public void removeOpenCloseListener(IModelOpenCloseListener listener) {
		m_OpenCloseListeners.remove(listener);
	}

	/**
	 * Listeners get the item's current use count; a listener that throws is removed.
	 */
	private void fireOpenModel(ModelCacheItem item) {
		addOpenCloseExtensions();
		List<IModelOpenCloseListener> list = m_OpenCloseListeners.getListenerList();
		for (IModelOpenCloseListener listener : list) {
			try {
				listener.openModel(item.getModel(), item.getUrl(), item.getUseCount());
			}
			catch (Exception e) {
				m_OpenCloseListeners.remove(listener);
				Logger.log(e);
			}
		}
	}

	private void fireCloseModel(ModelCacheItem item) {
		fireCloseModel(item, item.getUseCount());
	}
	
	/**
	 * count is passed separately so uncacheModels can report 0 for a model that is being dropped.
	 */
	private void fireCloseModel(ModelCacheItem item, int count) {
		addOpenCloseExtensions();
		List<IModelOpenCloseListener> list = m_OpenCloseListeners.getListenerList();
		for (IModelOpenCloseListener listener : list) {
			try {
				listener.closeModel(item.getModel(), count);
			}
			catch (Exception e) {
				m_OpenCloseListeners.remove(listener);
				Logger.log(e);
			}
		}
	}
	
	/**
	 * Change ticket per model ID. Update replies and syncs fill it, destroyModel removes entries,
	 * and every outgoing request carries all of it.
	 */
	private final HashMap<ID, String> m_TicketMap = new HashMap<ID, String>();
	
	private void addTickets(Node msg)
	{
		NodeEx.setAttribute(msg, "changetickets", buildTicketList()); //$NON-NLS-1$
	}

	/**
	 * Joins the entries with ";" in map iteration order. Example: A→t1 and B→t2 give "A;t1;B;t2",
	 * with the pairs in either order. An empty map gives "".
	 */
	public synchronized String buildTicketList()
	{
		StringBuffer sbuf = new StringBuffer();
		Iterator<ID> idx = m_TicketMap.keySet().iterator();
		while (idx.hasNext())
		{
			ID mid = idx.next();
			String ticket = m_TicketMap.get(mid);
			if (sbuf.length() > 0)
				sbuf.append(";"); //$NON-NLS-1$
			sbuf.append(mid.toString());
			sbuf.append(";"); //$NON-NLS-1$
			sbuf.append(ticket);
		}
		return sbuf.toString();
	}
	
	/**
	 * Returns "" for a model that has no ticket.
	 */
	public synchronized String getTicket(ID mid)
	{
		String ticket = m_TicketMap.get(mid);
		return ticket != null ? ticket : ""; //$NON-NLS-1$
	}
	
	private synchronized void remTicket(ID mid)
	{
		m_TicketMap.remove(mid);
	}
	
	private synchronized void addTicket(ID mid, String ticket)
	{
		m_TicketMap.put(mid, ticket);
	}
	
	static
	{
		DocumentEx doc = new DocumentEx();
		try {
			doc.create();
			RESULT_SUCCESS = doc.createNode("result"); //$NON-NLS-1$
		} catch (ParserConfigurationException e) {
			Logger.log(e);
		} 
		
	}
}
