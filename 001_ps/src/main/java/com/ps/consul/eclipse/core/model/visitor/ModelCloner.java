package com.ps.consul.eclipse.core.model.visitor;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.xml.ID;

import java.util.Map;

/**
 * Cloner that, after the base visit of an element, model or target, rewrites the IDs those nodes
 * refer to through getMappedID.
 */
public class ModelCloner extends AbstractModelCloner {

	private static ModelCloner m_Default = null;

	private static ModelCloner getDefault() {
		if (m_Default == null) {
			m_Default = new ModelCloner();
		}
		return m_Default;
	}

	/**
	 * Synchronized because every call shares one instance. The clone and ID mapping are cleared
	 * before the visit and again after it, so no state carries over from one call to the next.
	 */
	public static synchronized IPVIdentifiable clone( IPVIdentifiable identifiable ) {
		ModelCloner cloner = getDefault();
		cloner.m_Clone = null;
		cloner.m_IDMapping = null;
		cloner.accept( identifiable );
		IPVIdentifiable tmp = cloner.getClone();
		cloner.m_Clone = null;
		cloner.m_IDMapping = null;
		return tmp;
	}

	public ModelCloner() {
		super();
	}

	public ModelCloner( Map<ID, ID> mapping ) {
		super( mapping );
	}

	/**
	 * Called before the recursion into this method's children
	 * 
	 * @param element
	 *        Element to be visited
	 * @return Whether the recursion should continue (END or GO)
	 */
	@Override
	public int accept( IPVElement element ) {
		// A call without a mapping clones, and the base class then visits the clone: the remapping
		// belongs on the clone too.
		boolean cloned = m_IDMapping == null;
		int go = super.accept( element );
		if (cloned) element = (IPVElement)m_Clone;
		// now remap the constraint ID
		((Element)element).setConstraintID( getMappedID( element.getConstraintID() ) );
		return go;
	}

	/**
	 * Called before the recursion into this method's children
	 * 
	 * @param consulmodel
	 *        ConsulModel to be visited
	 * @return Whether the recursion should continue (END or GO)
	 */
	@Override
	public int accept( IPVModel consulmodel ) {
		boolean cloned = m_IDMapping == null;
		int go = super.accept( consulmodel );
		if (cloned) consulmodel = (IPVModel)m_Clone;
		// now fix the root
		((ConsulModel)consulmodel).setElementsRootID( getMappedID( consulmodel.getElementsRootID() ) );
		return go;
	}

	/**
	 * Called before the recursion into this method's children
	 * 
	 * @param target
	 *        Target to be visited
	 * @return Whether the recursion should continue (END or GO)
	 */
	@Override
	public int accept( IPVTarget target ) {
		boolean cloned = m_IDMapping == null;
		int go = super.accept( target );
		if (cloned) target = (IPVTarget)m_Clone;
		// now fix the target content
		String oldTarget = target.getContent();
		String newTarget = oldTarget;
		// A null target is written back as null. Otherwise the string is rebuilt only when the
		// model part or the element part maps to a different ID. If both map to themselves, the
		// original text is kept exactly.
		if (oldTarget != null) {
			ID oldModelPart = new ID( TargetResolver.getModelPart( oldTarget ) );
			ID oldElementPart = new ID( TargetResolver.getElementPart( oldTarget ) );
			ID newModelPart = getMappedID( oldModelPart );
			ID newElementPart = getMappedID( oldElementPart );
			if (!(oldElementPart.equals( newElementPart )) || !(oldModelPart.equals( newModelPart ))) {
				newTarget = TargetResolver.createTarget( newModelPart, newElementPart );
			}
		}
		((Target)target).setContent( newTarget );
		return go;
	}
}
