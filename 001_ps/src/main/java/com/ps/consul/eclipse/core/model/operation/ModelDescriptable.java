/*
 * Wraps a model's descriptions so that adds, removes and lookups go through a ModelOperation,
 * which records the changes for model events. The wrapper keeps its own ordered ID list, seeded
 * from the model in the constructor, and a cache from ID to the Desc objects the operation
 * returned. Lookups try the cache first; otherwise they fetch the model's description and pass it
 * through the operation's changeDescription, so later calls see the same object.
 */
package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.pv.container.Descriptable;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;

/**
 * this class will handle the changes in a descriptable
 * to trigger model events
 *  
 *
 */
public class ModelDescriptable extends Descriptable {

	/**
	 * Caches the Desc handed out for each ID, so edits go to one tracked object per ID.
	 */
	private Map<ID, Desc> m_IDDescMap = new HashMap<ID, Desc>();
	/**
	 * Sets the order used by getDescList and getFirstDesc.
	 */
	private List<ID> m_DescIDList = new Vector<ID>();
	private ModelOperation m_Operation = null;
	
	public ModelDescriptable(ModelOperation operation) {
		super(operation.getModel());
		m_Operation = operation;
		// super.getDescList is called explicitly because the overridden version reads the ID list
		// that is still being filled here.
		List<IPVDesc> l = super.getDescList();
		for (IPVDesc p: l) {
			m_DescIDList.add(p.getID());
		}
	}
	
	protected void putToMap(Desc desc) {
		m_IDDescMap.put(desc.getID(),desc);
	}
	
	protected void removeFromMap(Desc desc) {
		m_IDDescMap.remove(desc.getID());
	}
	
	/**
	 * Adds a description
	 */
	@Override
	public Desc addDesc(IPVDesc item, IPVDesc prev) {
		// The position hint is ignored, so the new description is always appended at the end of
		// the ID list.
		return addDesc(item);
	}

	@Override
	public Desc addDesc(IPVDesc item) {
		m_DescIDList.add(item.getID());
		Desc desc =(Desc)item; 
		putToMap(desc);
		// A failing operation is only logged; the description stays in the list and the cache and
		// is still returned.
		try {
			m_Operation.addDescription(desc);
		} catch (CoreException ce) {
			Logger.log(ce);
		}
		return desc;
	}

	/**
	 * removes a description
	 */
	@Override
	public Desc remDesc(IPVDesc item) {
		// Vector.remove on an object removes only the first matching ID.
		m_DescIDList.remove(item.getID());
		Desc desc =(Desc)item; 
		removeFromMap(desc);
		try {
			m_Operation.removeDescription(item);
		} catch (CoreException ce) {
			Logger.log(ce);
		}
		return desc;
	}

	/**
	 * return the Description 
	 * 
	 */
	@Override
	public IPVDesc getDescWithID(ID value) {
		Desc result = m_IDDescMap.get(value);
		// On a cache miss the description comes from the underlying model and is passed through
		// the operation; an ID unknown to the model gives null.
		if (result == null) {
			IPVDesc p = super.getDescWithID(value);
			result = changeDesc(p);			
		}
		return result; 
	}

	private Desc changeDesc(IPVDesc desc) {
		Desc result = null; 
		if (desc != null) {
			try {
				result = m_Operation.changeDescription(desc);
				putToMap(result);
			} catch (CoreException ce) {
				Logger.log(ce);
			}
		}
		return result;		
	}
	
	@Override
	public List<IPVDesc> getDescList() {
		// Builds a new list on each call, so changes to the returned list do not affect the
		// wrapper, but each uncached ID is routed through changeDesc.
		List<IPVDesc> result = new Vector<IPVDesc>();
		for (Iterator<ID> iter = m_DescIDList.iterator(); iter.hasNext(); ) {
			ID id = iter.next(); 
			result.add(getDescWithID(id));
		}		
		return result;
	}

	@Override
	public IPVDesc getFirstDesc() {
		ID id = !m_DescIDList.isEmpty() ? m_DescIDList.iterator().next() : null;
		return id==null ? null : getDescWithID(id);
	}
	
}
