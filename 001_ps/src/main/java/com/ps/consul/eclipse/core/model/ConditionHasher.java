/*
 * Resolves a restriction ID, or an element's constraint ID, to the model item that carries it. It
 * can also resolve the ID to the element that encloses that item. One hasher per model is kept in
 * the model's cache, and creating it registers it as the model's change and state listener. The
 * map is filled by visiting the model on the first lookup while the model is VALID, and it is
 * cleared when a change starts. All access to the map is synchronized on the model object.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.xml.ID;

import java.util.HashMap;

public class ConditionHasher extends Visitor implements IModelChangeListener, IModelStateListener {
	
	public static final String CONDITION_HASHER_IDENTIFIER = "com.ps.consul.eclipse.core.conditionhasher";

	/**
	 * Restriction IDs and constraint IDs share one key space, so a later visited item with the
	 * same ID replaces an earlier one. An empty map means it must be rebuilt.
	 */
	private final HashMap<ID,IPVRestrictable> m_Map = new HashMap<ID, IPVRestrictable>();
	
	private IPVModel m_Model = null;

	public static ConditionHasher getInstance(IPVModel model) {				
		ConditionHasher chs = null;
		
		// Locking the model makes the cache lookup and the creation one atomic step, so concurrent
		// callers cannot each create a hasher and register duplicate listeners.
		synchronized (model) {
			chs = (ConditionHasher) model.getCache().get(CONDITION_HASHER_IDENTIFIER);
			if (chs == null) {
				chs = new ConditionHasher(model);			
				model.getCache().put(CONDITION_HASHER_IDENTIFIER, chs);
			}
		}
		
		return chs;
	}
	
	private ConditionHasher(IPVModel model) {
		m_Model = model;
		model.addChangeListener(this);
		model.addStateListener(this);
	}
	
	public IPVRestrictable getItem(ID id) {
		IPVRestrictable pvr = null;

		synchronized (m_Model) {
			// Outside the VALID state nothing is looked up or rebuilt, and null is returned.
			if (m_Model.getState() == IPVModel.VALID) {
				// the map is rebuilt lazily after a model change has cleared it
				if (m_Map.isEmpty())
					accept(m_Model);

				pvr = m_Map.get(id);
			}
		}
		
		return pvr;
	}

	public IPVElement getElement(ID id) {
		IPVElement elm = null;
		IPVIdentifiable item = getItem(id);
		
		// Climbs parent containers until it reaches an element. For example, a restriction whose
		// parent is an element yields that element. Null is returned if the ID is unknown or the
		// parent chain ends first.
		while (elm == null && item != null) {
			if (item instanceof IPVElement) {
				elm = (IPVElement) item;
			} else {
				item = item.getParentContainer();
			}
		}
		return elm;
	}
		
	private void hash(IPVRestrictable restrictable) {
		if (restrictable.hasRestrictionID()) {
			m_Map.put(restrictable.getRestrictionID(), restrictable);
		}
	}
	
	
	
	protected int show(IPVCalculate calculate) {
		hash(calculate);
		return VISIT_CHILDS;
	}

	protected int show(IPVConstant constant) {
		hash(constant);
		return VISIT_CHILDS;
	}

	protected int show(IPVDesc desc) {
		hash(desc);
		return VISIT_CHILDS;
	}
	
	protected int show(IPVElement element) {
		hash(element);
		if (element.hasConstraintID())
			m_Map.put(element.getConstraintID(), element);
		return VISIT_CHILDS;
	}

	protected int show(IPVProperty property) {
		hash(property);
		return VISIT_CHILDS;
	}
	
	protected int show(IPVRelation relation) {
		hash(relation);
		return VISIT_CHILDS;
	}
	
	protected int show(IPVRestriction restriction) {
		hash(restriction);
		return VISIT_CHILDS;
	}
	
	protected int show(IPVRestSet restset) {
		hash(restset);
		return VISIT_CHILDS;
	}
	
	protected int show(IPVScript script) {
		hash(script);
		return VISIT_CHILDS;
	}

	protected int show(IPVTarget target) {
		hash(target);
		return VISIT_CHILDS;
	}

	protected int show(IPVVName vname) {
		hash(vname);
		return VISIT_CHILDS;
	}
	
	
	@Override
	public void startChanging(IPVModel model) {
		synchronized (m_Model) {
			// The next getItem call made while the model is VALID refills the map.
			m_Map.clear();
		}
	}

	@Override
	public void preModelChanged(IPVModel model, ModelChangedEvent msg) {
	}

	@Override
	public void postModelChanged(IPVModel model, ModelChangedEvent msg) {
	}

	@Override
	public void finishedChanging(IPVModel model) {
	}

	@Override
	public void stateChanged(IPVModel model, int oldState, int newState) {
		// Once finalizing begins, the hasher stops receiving the model's notifications.
		if (newState == IPVModel.FINALIZING) {
			model.removeChangeListener(this);
			model.removeStateListener(this);
		}
	}
}
