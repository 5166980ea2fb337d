package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.internal.model.RelationTarget;
import com.ps.consul.eclipse.core.model.IModelOpenCloseListener;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.object.Logger;
import com.ps.object.TimedMap;
import com.ps.xml.ID;

import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;

/**
 * <code>TargetResolver</code> keeps information about and provides support
 * for handling IPVTarget implementations.
 */
public class TargetResolver {
	
	/**
	 * Delimiter for target information.<br>
	 * might be
	 * modelId/elementId <br>
	 * or<br>
	 * modelName.elementName 
	 */
	public static final String NAME_DELIMITER = "."; //$NON-NLS-1$
	
	/**
	 * Delimiter for target information.<br>
	 * might be
	 * modelId/elementId <br>
	 * or<br>
	 * modelName.elementName 
	 */
	public static final String ID_DELIMITER = "/"; //$NON-NLS-1$
	
	/** 
	 * model part used when a target has no explicit model part
	 */
	public static final String LOCAL_PART = "."; //$NON-NLS-1$
	
	
	/**
	 * Results of resolveElementByName and resolveElementByID, keyed "target###flags". Access is
	 * synchronized on the map itself. Empty result vectors are stored too, so misses are cached as
	 * well.
	 */
	static TimedMap<String, Vector<IPVElement>> m_NameResultCache = new TimedMap<String, Vector<IPVElement>>(5000);
	
	/**
	 * Model types whose close can clear the whole name cache.
	 */
	static Set<String> m_CloseTriggerSet = new HashSet<String>();
	
	static {
		m_CloseTriggerSet.add("ps:fm"); //$NON-NLS-1$
		m_CloseTriggerSet.add("ps:ccfm"); //$NON-NLS-1$
		// The listener is registered once, when the class loads, so the plugin's model manager
		// must exist at first use.
		ConsulCorePlugin.getDefault().getModelManager().addOpenCloseListener(
				new IModelOpenCloseListener() {

					public void closeModel(IPVModel model, int numberOfRefs) {
						// The clear happens only when the reported reference count is 1 and the
						// type is in the trigger set. It drops every cached entry, not just those
						// from this model.
						if (numberOfRefs == 1 && m_CloseTriggerSet.contains(model.getType())) {
							synchronized (m_NameResultCache) {
								m_NameResultCache.clear();
							}
						}
					}

					public void openModel(IPVModel model, URL file, int numberOfRefs) {
					}
			
		});
	}
	
	/**
	 * creates a target string composed of the modelID and the elementID in 
	 * the form <code>modelID/elementID</code><br>
	 * <br>
	 * In XML for example:<br>
	 * &lt;element id="myelementid" target="mymodelid/myotherelementid"/&gt;
	 * 
	 * @param modelID the media object's ID
	 * @param elementID the element's ID 
	 * @return composed ID
	 */
	public static String createTarget(ID modelID, ID elementID) {
		// elementID must not be null. A null modelID yields the bare element ID.
		return createTarget((modelID != null) ? modelID.toString() : null, elementID.toString());
	}
	
	/**
	 * same as above, but with strings
	 * 
	 * @param modelID
	 * @param elementID
	 * @return
	 */
	public static String createTarget(String modelID, String elementID) {
		// For example, ("m1", "e2") gives "m1/e2" and (null, "e2") gives "e2".
		return (modelID != null) ? modelID + ID_DELIMITER + elementID : elementID;
	}
	
	/**
	 * Returns if the given target is local or not.
	 * 
	 * @param target the target to analyze
	 * @return <code>true</code> if the target points to an element insight the same media object
	 */
	public static boolean isLocalTarget(String target) {
		// "./e1" and "e1" are local. "m/e1" and "m.e1" are not, because any delimiter outside the
		// "./" prefix makes the target non-local.
		if (target.startsWith(LOCAL_PART + ID_DELIMITER) || (target.indexOf(ID_DELIMITER) == -1 && target.indexOf(NAME_DELIMITER) == -1)) {
			return true;
		}	
		return false;
	}
	
	
	/**
	 * returns true if the target is a complete ID-Target, as of the form
	 * modelid/elementid
	 * 
	 * @param target
	 * @return true if the target is a complete ID-Target
	 */
	public static boolean isFullIdTarget(String target) {
		// The index must be greater than 0, so "/e1" is not a full target but "m/e1" is.
		if (target.indexOf(ID_DELIMITER) > 0) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * calculates an absolute target string to this element with the full path 
	 * of the parent model
	 * 
	 * @param item
	 * @return
	 */
	public static String getPrefixedID(IPVIdentifiable item) {
		String modelID = null;
		// Without a model container the result is just the item's ID.
		String itemID = item.getID().toString();
		if (item.getModelContainer() != null) {
			modelID = item.getModelContainer().getID().toString();
		}
		return createTarget(modelID, itemID);
	}

	/**
	 * Returns the model from the given target.
	 * 
	 * @param target the target to analyze
	 * @return the model part, or <code>LOCAL_PART</code> if there is none
	 */
	public static String getModelPart(String target) {
		return getModelPart(target, ID_DELIMITER);
	}
	
	/**
	 * Returns the model part from the given target.
	 * 
	 * @param target the target to analyze
	 * @param delim dynamically set delimiter
	 * @return the model part, or <code>LOCAL_PART</code> if there is none
	 */
	public static String getModelPart(String target, String delim) {
		String res = LOCAL_PART;
		// The split is at the first delimiter. "a/b/c" gives model "a" and element "b/c".
		int pos = target.indexOf(delim);
		if (pos != -1) {
			res = target.substring(0, pos);
		}
		return res;
	}
	
	/**
	 * Returns the element part from the given target.
	 * 
	 * @param target the target to analyze
	 * @return the element part, or the whole target if there is no delimiter 
	 */
	public static String getElementPart(String target) {
		return getElementPart(target, ID_DELIMITER);
	}
	
	/**
	 * Returns the element part from the given target.
	 * 
	 * @param target the target to analyze
	 * @param delim dynamically set delimiter
	 * @return the element part, or the whole target if there is no delimiter 
	 */
	public static String getElementPart(String target, String delim) {
		String res = target;
		int pos = target.indexOf(delim);
		if (pos != -1) {
			res = target.substring(pos + 1, target.length());
		}
		return res;
	}

	/**
	 * Returns if the given target points to the given element.
	 * 
	 * @param target ModelElementTarget
	 * @param element IElement
	 * @return <true> iff the target points to the element
	 */
	public static boolean pointsTo(IPVTarget target, IPVElement element) {
		// Only element IDs are compared, so an element with the same ID in another model also
		// counts as a match.
		IPVElement other = null;
		if (target.isLocal()) {
			other = resolveLocal(element.getModelContainer(), target);
		}
		else {
			other = resolve(element.getModelContainer().getManager(), element.getModelContainer(), target);
		}
		if (other != null && element.getID().equals(other.getID())) {
			return true;	
		}
		return false;
	}
	
	/**
	 * Returns the element the given target points at based on a 
	 * models manager.
	 * 
	 * @param model current model
	 * @param target to fetch the element for
	 * @return the requested element or <code>null</code>
	 */
	public static IPVElement resolve(IPVModel model, String target) {
		return resolve(model.getManager(), model, target);
	}
	
	/**
	 * Returns the element the given target points at based on a 
	 * models manager.
	 * 
	 * @param model current model
	 * @param target to fetch the element for
	 * @return the requested element or <code>null</code>
	 */
	public static IPVElement resolve(IPVModel model, IPVTarget target) {
		return resolve(model.getManager(), model, target);
	}
	
	/**
	 * Returns the element the given target points at based on a 
	 * models manager.
	 * 
	 * @param manager IModelManager
	 * @param model IPVModel
	 * @param target IPVTarget
	 * @return the requested element or <code>null</code>
	 */
	public static IPVElement resolve(IModelManager manager, IPVModel model, IPVTarget target) {
		// Variant models resolve through the VDM manager, and the manager argument is not used on
		// that path.
		if (model instanceof IPVVariantModel) {
			return resolveInternal((IPVVariantModel) model, target);
		}
		else {
			return resolveInternal(manager, model, target);
		}
	}

	/**
	 * resolves the target with information about the active variant 
	 * 
	 * @see TargetResolver#resolve(IModelManager, IPVModel, IPVTarget)
	 * 
	 * @param vdm
	 * @param target
	 * @return
	 */
	private static IPVElement resolveInternal(IPVVariantModel vdm, IPVTarget target) {
		IPVElement res = null;
		boolean local = target.isLocal();
		try {
			ID tmid = new ID(target.getModelPart());
			if (local) {
				res = resolveLocal(vdm, target);
			}
			// A local target not found in the variant model itself falls back to every model of
			// the variant. A non-local target searches only models whose ID equals the model part.
			// The first hit in list order wins.
			if (res == null) {
				ID eid = new ID(target.getElementPart());
				//search the models belonging to the variant model
				IVDMManager man = ConsulCorePlugin.getDefault().getVDMManager();
				List<IPVModel> models = man.getModels(vdm);
				Iterator<IPVModel> idx = models.iterator();
				while (res == null && idx.hasNext()) {
					IPVModel model = idx.next();
					if (local || model.getID().equals(tmid)) {
						res = model.getElementWithID(eid);
					}
				}
			}
		} catch (CoreException e) {
			Logger.log(e);
		}
		return res;
	}
	
	/**
	 * internal version using external <code>ModelManager</code>
	 * 
	 * @param manager
	 * @param model
	 * @param target
	 * @return
	 */
	private static IPVElement resolveInternal(IModelManager manager, IPVModel model, IPVTarget target) {
		IPVElement res = null;
		ID tmid = new ID(target.getModelPart());
		// A target naming the current model's own ID resolves in place, without opening a
		// reference.
		if (target.isLocal() || tmid.equals(model.getID())) {
			res = resolveLocal(model, target);
		} 
		else {
			IPVModel targetmodel = null;
			try {
				targetmodel = manager.openReferencedModel(model, tmid);
				res = resolveLocal(targetmodel, target);
			} 
			catch (CoreException e) {
				//look up the related models, then try opening the reference again
				ModelFinder.getRelatedModels(model, 3);
				try {
					targetmodel = manager.openReferencedModel(model, tmid);
					res = resolveLocal(targetmodel, target);
				} 
				catch (CoreException ce) {
					return null;
				}
			}
		}
		return res;
	}

	/**
	 * returns true if the current target is a complex target like used
	 * for complex style properties (for example - in CoreResourceComponent
	 * Style Properties)
	 * 
	 * for example [tt0815/network]:nb-Target
	 * 
	 * @param target
	 * @return
	 */
	public static boolean isComplexTarget(String target) {
		// A '[' or ':' anywhere counts as complex. A null target gives false.
		if (target != null && (target.indexOf('[') > -1 || target.indexOf(':') > -1)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Wraps the target string into a <code>RelationTarget</code> and
	 * resolves it
	 * 
	 * @param manager
	 * @param model
	 * @param target
	 * @return
	 */
	public static IPVElement resolve(IModelManager manager, IPVModel model, String target) {
		return resolve(manager, model, new RelationTarget(target));
	}

	/**
	 * Returns the element the given target points at based on the
	 * current model.
	 * 
	 * @param model current model
	 * @param target to fetch the element for
	 * @return the requested element or <code>null</code>
	 */
	public static IPVElement resolveLocal(IPVModel model, IPVTarget target) {
		// The model part is ignored, and only the given model is searched.
		String tmp = target.getElementPart();
		return model.getElementWithID(new ID(tmp));
	}

	/**
	 * Returns the element the given target points at based on the
	 * current model.
	 * 
	 * @param model current model
	 * @param target to fetch the element for
	 * @return the requested element or <code>null</code>
	 */
	public static IPVElement resolveLocal(IPVModel model, String target) {
		return resolveLocal(model, new RelationTarget(target));
	}

	/**
	 * returns the models that match the given name and lie
	 * in the reference scope of the given model
	 * 
	 * @param model
	 * @param name
	 * @param flags search mask passed to <code>ModelFinder#getRelatedModels</code>
	 * @return
	 */
	public static IPVModel[] resolveModelByName(IPVModel model, String name, int flags) {
		// The model is reopened by its own ID so it can be released in finally. The referenced
		// models put into the result are not closed here.
		Vector<IPVModel> vec = new Vector<IPVModel>();
		IPVModel rmodel = null;
		try {
			rmodel = model.getManager().openModel(model.getID());
			ModelInfo[] minfos = ModelFinder.getRelatedModels(rmodel, flags);
			for (int i = 0; i < minfos.length; i++) {
				if (name.equals(minfos[i].getName())) {
					IPVModel tmp = rmodel.getManager().openReferencedModel(rmodel, minfos[i].getID());
					vec.add(tmp);
				}
			}
		} catch (CoreException e) {
			Logger.log(e);
		} finally {
			IModelManager.safe.closeModel(rmodel);			
		}
		return vec.toArray(new IPVModel[vec.size()]);
	}
	
	/**
	 * A name containing "/" is handled as an ID target rather than a name.
	 */
	private static boolean isValidNamedTarget(String name) {
		if (name.indexOf(TargetResolver.ID_DELIMITER) == -1) {
			return true;
		}
		return false;
	}

	/** 
	 * returns a list of IElements with the given name, if the search scope allows 
	 * references also to media objects in the reference scope of the given model
	 * 
	 * @see TargetResolver#NAME_DELIMITER
	 * 
	 * @param model IPVModel
	 * @param name the name to look for, if the name is a qualified name it's check in the references
	 *         otherwise in the given model and then in its related models
	 * @param flags search mask passed to <code>ModelFinder#getRelatedModels</code>
	 * @return
	 */
	public static IPVElement[] resolveElementByName(IPVModel model, String name, int flags) {
		Vector<IPVElement> vec = null;
		synchronized (m_NameResultCache) {
			// Lookup and store are separate synchronized blocks, so concurrent misses may both
			// compute. The later put wins.
			vec = m_NameResultCache.get(name + "###" + flags);
		}
		if (vec == null) {
			vec = new Vector<IPVElement>();
			if (!isValidNamedTarget(name)) {
				IPVElement e = resolve(model.getManager(), model, name);
				if (e != null) {
					vec.add(e);
				}
			} else {
				// "Model.Elem" looks up "Elem" in every related model named "Model". The split is
				// at the first dot.
				if (!isLocalTarget(name)) {
					IPVModel[] models = resolveModelByName(model, getModelPart(name, TargetResolver.NAME_DELIMITER), flags);
					for (int i = 0; i < models.length; i++) {
						IPVElement elem = models[i].getElementWithName(getElementPart(name, TargetResolver.NAME_DELIMITER));
						if (elem != null) {
							vec.add(elem);
						}
					}
				} else {
					IPVElement elem = null;
					// The flags can exclude the current model by its type, which forces the
					// related-model search.
					if (matchModelType(model, flags)) {
						// Here the name contains neither "/" nor ".", so the element part is the
						// whole name.
						elem = model.getElementWithName(getElementPart(name));
					}
					if (elem != null){
						vec.add(elem);
					} else {
						// Related models are searched only when the current model gave no element.
						vec.addAll(lookupInRelatedModels(model, name, flags));
					}
				}
			}
			synchronized (m_NameResultCache) {
				m_NameResultCache.put(name + "###" + flags, vec);
			}
		}
		// Callers get a fresh array, never the cached vector.
		return vec.toArray(new IPVElement[vec.size()]);
	}

	/**
	 * "ps:fm" needs bit 1 of flags and "ps:ccfm" needs bit 2. Other types always match, and flags
	 * 3 admits both.
	 */
	private static boolean matchModelType(IPVModel model, int flags) {
		boolean res = true;
		if (model.getType().equals("ps:fm")) { //$NON-NLS-1$
			res = (flags & 1) != 0;
		} else if (model.getType().equals("ps:ccfm")) { //$NON-NLS-1$
			res = (flags & 2) != 0;
		}
		return res;
	}

	/**
	 * Each referenced model is opened but not closed here. A CoreException stops the loop, and the
	 * elements found so far are returned.
	 */
	private static Vector<IPVElement> lookupInRelatedModels(IPVModel model, String name, int flags) {
		Vector<IPVElement> vec = new Vector<IPVElement>();
		IPVModel rmodel = null;
		try {
			rmodel = model.getManager().openModel(model.getID());
			ModelInfo[] minfos = ModelFinder.getRelatedModels(rmodel, flags);
			for (int i = 0; i < minfos.length; i++) {
				IPVModel tmp = rmodel.getManager().openReferencedModel(rmodel, minfos[i].getID());
				IPVElement elem = tmp.getElementWithName(getElementPart(name));
				if (elem != null) {
					vec.add(elem);
				}
			}
		} catch (CoreException e) {
			Logger.log(e);
		} finally {
			IModelManager.safe.closeModel(rmodel);
		}
		return vec;
}

	public static IPVElement[] resolveElementByID(IPVModel model, String eid, int flags) {
		Vector<IPVElement> vec = null;
		synchronized (m_NameResultCache) {
			vec = m_NameResultCache.get(eid + "###" + flags);
		}
		if (vec == null) {
			vec = new Vector<IPVElement>();
			if (!isValidNamedTarget(eid)) {
				IPVElement e = resolve(model.getManager(), model, eid);
				if (e != null) {
					vec.add(e);
				}
			} else {
				IPVElement elem = null;
				if (matchModelType(model, flags)) {
					// The bare ID is wrapped in a RelationTarget, so only the current model is
					// searched.
					elem = resolveLocal(model, eid);
				}
				if (elem != null) {
					vec.add(elem);
				} else {
					vec.addAll(lookupIDInRelatedModels(model, new ID(eid), flags));
				}
			}
			synchronized (m_NameResultCache) {
				m_NameResultCache.put(eid + "###" + flags, vec);
			}
		}
		return vec.toArray(new IPVElement[vec.size()]);
	}
	
	public static IPVElement[] resolveElementByID(IPVModel[] models, String eid) {
		Vector<IPVElement> vec = new Vector<IPVElement>();
		String mid = getModelPart(eid);
		ID elemid = new ID(getElementPart(eid));
		for (int i = 0; i < models.length; i++) {
			if (TargetResolver.LOCAL_PART.equals(mid) || models[i].getID().equals(mid)) {
				IPVElement elem = models[i].getElementWithID(elemid);
				if (elem != null) {
					vec.add(elem);
				}
			}
		}
		return vec.toArray(new IPVElement[vec.size()]);
	}
	
	/**
	 * gets an array of pre-loaded and opened models an returns an array
	 * of all elements with the given name
	 * 
	 * @param models
	 * @param name
	 * @return
	 */
	public static IPVElement[] resolveElementByName(IPVModel[] models, String name) {
		Vector<IPVElement> vec = new Vector<IPVElement>();
		// "Model.Elem" splits into "Model" and "Elem". A name without a dot gives LOCAL_PART,
		// which matches every model.
		String modelname = getModelPart(name, NAME_DELIMITER);
		String elemname = getElementPart(name, NAME_DELIMITER);
		for (int i = 0; i < models.length; i++) {
			// All matching models contribute, so one name can yield several elements.
			if (TargetResolver.LOCAL_PART.equals(modelname) || models[i].getName().equals(modelname)) {
				IPVElement elem = models[i].getElementWithName(elemname);
				if (elem != null) {
					vec.add(elem);
				}
			}			
		}
		return vec.toArray(new IPVElement[vec.size()]);
	}
	
	/**
	 * This is the by-ID counterpart of lookupInRelatedModels, with the same open, close and
	 * partial-result behaviour.
	 */
	private static Vector<IPVElement> lookupIDInRelatedModels(IPVModel model, ID eid, int flags) {
		Vector<IPVElement> vec = new Vector<IPVElement>();
		IPVModel rmodel = null;
		try {
			rmodel = model.getManager().openModel(model.getID());
			ModelInfo[] minfos = ModelFinder.getRelatedModels(rmodel, flags);
			for (int i = 0; i < minfos.length; i++) {
				IPVModel tmp = rmodel.getManager().openReferencedModel(rmodel, minfos[i].getID());
				IPVElement elem = tmp.getElementWithID(eid);
				if (elem != null) {
					vec.add(elem);
				}
			}
		} catch (CoreException e) {
			Logger.log(e);
		} finally {
			IModelManager.safe.closeModel(rmodel);
		}
		return vec;
	}

	
	
}
