package com.ps.consul.eclipse.core.model.visitor;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVNameable;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.consul.eclipse.core.model.Visitor;
import com.ps.consul.eclipse.core.model.pv.data.Calculate;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Relations;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.pv.data.Script;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.model.pv.data.VName;

/**
 * Visitor that copies a single node. Only the first typed accept of a visit creates a copy, using
 * the factory of the node's concrete data class, and the visit then carries on over that copy.
 */
public class Copier extends Visitor {

	/**
	 * Holds the copy made during the current visit. While it is null, the next typed accept
	 * creates one.
	 */
	protected IPVIdentifiable	m_Copy			= null;

	private static Copier		m_Default	= null;

	/**
	 * Not synchronized itself. The only caller here is the synchronized copy, which keeps the
	 * shared instance from being created twice.
	 */
	private static Copier getDefault() {
		if (m_Default == null) {
			m_Default = new Copier();
		}

		return m_Default;
	}

	/**
	 * Synchronized because all callers share one Copier and its m_Copy. Two copies running at once
	 * would overwrite each other's result.
	 */
	public static synchronized IPVIdentifiable copy( IPVIdentifiable identifiable ) {
		Copier copier = getDefault();
		// Reset first so that a result left by an earlier visit that threw cannot stop a new copy
		// from being made.
		copier.m_Copy = null;
		copier.accept( identifiable );
		IPVIdentifiable tmp = copier.getCopy();
		// Cleared again so that the shared instance holds no reference to the returned copy.
		copier.m_Copy = null;
		return tmp;
	}

	/**
	 * Null until a typed accept has run in the current visit. Since copy() clears the field,
	 * reading it after copy() has returned gives null.
	 */
	public IPVIdentifiable getCopy() {
		return m_Copy;
	}

	/**
	 * Dispatch goes to the first matching instanceof, so the branch order decides which overload
	 * runs for an object implementing several of these interfaces. An object that matches none of
	 * them, or null, returns 0 and no copy is made.
	 */
	public int accept( IPVIdentifiable identifiable ) {
		int go = VISIT_CHILDS;
		if (identifiable instanceof IPVModel) {
			go = accept( (IPVModel)identifiable );
		}
		else if (identifiable instanceof IPVRestSet) {
			go = accept( (IPVRestSet)identifiable );
		}
		else if (identifiable instanceof IPVRestriction) {
			go = accept( (IPVRestriction)identifiable );
		}
		else if (identifiable instanceof IPVElement) {
			go = accept( (IPVElement)identifiable );
		}
		else if (identifiable instanceof IPVVName) {
			go = accept( (IPVVName)identifiable );
		}
		else if (identifiable instanceof IPVRelations) {
			go = accept( (IPVRelations)identifiable );
		}
		else if (identifiable instanceof IPVRelation) {
			go = accept( (IPVRelation)identifiable );
		}
		else if (identifiable instanceof IPVTarget) {
			go = accept( (IPVTarget)identifiable );
		}
		else if (identifiable instanceof IPVProperty) {
			go = accept( (IPVProperty)identifiable );
		}
		else if (identifiable instanceof IPVConstant) {
			go = accept( (IPVConstant)identifiable );
		}
		else if (identifiable instanceof IPVCalculate) {
			go = accept( (IPVCalculate)identifiable );
		}
		else if (identifiable instanceof IPVScript) {
			go = accept( (IPVScript)identifiable );
		}
		else if (identifiable instanceof IPVDesc) {
			go = accept( (IPVDesc)identifiable );
		}
		return go;
	}

	/**
	 * Same dispatch and branch order as accept(IPVIdentifiable), reached through the restrictable
	 * overload.
	 */
	public int accept( IPVRestrictable restrictable ) {
		int go = VISIT_CHILDS;
		if (restrictable instanceof IPVModel) {
			go = accept( (IPVModel)restrictable );
		}
		else if (restrictable instanceof IPVRestSet) {
			go = accept( (IPVRestSet)restrictable );
		}
		else if (restrictable instanceof IPVRestriction) {
			go = accept( (IPVRestriction)restrictable );
		}
		else if (restrictable instanceof IPVElement) {
			go = accept( (IPVElement)restrictable );
		}
		else if (restrictable instanceof IPVVName) {
			go = accept( (IPVVName)restrictable );
		}
		else if (restrictable instanceof IPVRelations) {
			go = accept( (IPVRelations)restrictable );
		}
		else if (restrictable instanceof IPVRelation) {
			go = accept( (IPVRelation)restrictable );
		}
		else if (restrictable instanceof IPVTarget) {
			go = accept( (IPVTarget)restrictable );
		}
		else if (restrictable instanceof IPVProperty) {
			go = accept( (IPVProperty)restrictable );
		}
		else if (restrictable instanceof IPVConstant) {
			go = accept( (IPVConstant)restrictable );
		}
		else if (restrictable instanceof IPVCalculate) {
			go = accept( (IPVCalculate)restrictable );
		}
		else if (restrictable instanceof IPVScript) {
			go = accept( (IPVScript)restrictable );
		}
		else if (restrictable instanceof IPVDesc) {
			go = accept( (IPVDesc)restrictable );
		}
		return go;
	}

	/**
	 * Same dispatch and branch order as accept(IPVIdentifiable), reached through the nameable
	 * overload.
	 */
	public int accept( IPVNameable nameable ) {
		int go = VISIT_CHILDS;
		if (nameable instanceof IPVModel) {
			go = accept( (IPVModel)nameable );
		}
		else if (nameable instanceof IPVRestSet) {
			go = accept( (IPVRestSet)nameable );
		}
		else if (nameable instanceof IPVRestriction) {
			go = accept( (IPVRestriction)nameable );
		}
		else if (nameable instanceof IPVElement) {
			go = accept( (IPVElement)nameable );
		}
		else if (nameable instanceof IPVVName) {
			go = accept( (IPVVName)nameable );
		}
		else if (nameable instanceof IPVRelations) {
			go = accept( (IPVRelations)nameable );
		}
		else if (nameable instanceof IPVRelation) {
			go = accept( (IPVRelation)nameable );
		}
		else if (nameable instanceof IPVTarget) {
			go = accept( (IPVTarget)nameable );
		}
		else if (nameable instanceof IPVProperty) {
			go = accept( (IPVProperty)nameable );
		}
		else if (nameable instanceof IPVConstant) {
			go = accept( (IPVConstant)nameable );
		}
		else if (nameable instanceof IPVCalculate) {
			go = accept( (IPVCalculate)nameable );
		}
		else if (nameable instanceof IPVScript) {
			go = accept( (IPVScript)nameable );
		}
		else if (nameable instanceof IPVDesc) {
			go = accept( (IPVDesc)nameable );
		}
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
		// Only the first node reached is copied. Nodes visited later in the same pass find m_Copy
		// set and are passed on unchanged. The cast throws ClassCastException if the model is not
		// a ConsulModel, and the same holds for each concrete cast in the overloads below.
		if (m_Copy == null) {
			m_Copy = ((ConsulModel)consulmodel).getFactory().newConsulModel( (ConsulModel)consulmodel );
			// The parameter is swapped so that super.accept and everything below it visit the new
			// copy instead of the caller's original. Every typed overload below follows this same
			// create-then-swap order.
			consulmodel = (IPVModel)m_Copy;
		}
		int go = super.accept( consulmodel );
		return go;
	}

	/**
	 * Called before the recursion into this method's children
	 * 
	 * @param restset
	 *        Restriction Set to be visited
	 * @return Whether the recursion should continue (END or GO)
	 */
	@Override
	public int accept( IPVRestSet restset ) {
		if (m_Copy == null) {
			m_Copy = ((RestSet)restset).getFactory().newRestSet( (RestSet)restset );
			restset = (IPVRestSet)m_Copy;
		}
		int go = super.accept( restset );
		return go;
	}

	/**
	 * Called before the recursion into this method's children
	 * 
	 * @param restriction
	 *        Restriction to be visited
	 * @return Whether the recursion should continue (END or GO)
	 */
	@Override
	public int accept( IPVRestriction restriction ) {
		if (m_Copy == null) {
			m_Copy = ((Restriction)restriction).getFactory().newRestriction( (Restriction)restriction );
			restriction = (IPVRestriction)m_Copy;
		}
		int go = super.accept( restriction );
		return go;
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
		if (m_Copy == null) {
			m_Copy = ((Element)element).getFactory().newElement( (Element)element );
			element = (IPVElement)m_Copy;
		}
		int go = super.accept( element );
		return go;
	}

	/**
	 * Called before the recursion into this method's children
	 * 
	 * @param vname
	 *        VName to be visited
	 * @return Whether the recursion should continue (END or GO)
	 */
	@Override
	public int accept( IPVVName vname ) {
		if (m_Copy == null) {
			m_Copy = ((VName)vname).getFactory().newVName( (VName)vname );
			vname = (IPVVName)m_Copy;
		}
		int go = super.accept( vname );
		return go;
	}

	/**
	 * Called before the recursion into this method's children
	 * 
	 * @param relations
	 *        Relations to be visited
	 * @return Whether the recursion should continue (END or GO)
	 */
	@Override
	public int accept( IPVRelations relations ) {
		if (m_Copy == null) {
			m_Copy = ((Relations)relations).getFactory().newRelations( (Relations)relations );
			relations = (IPVRelations)m_Copy;
		}
		int go = super.accept( relations );
		return go;
	}

	/**
	 * Called before the recursion into this method's children
	 * 
	 * @param relation
	 *        Relation to be visited
	 * @return Whether the recursion should continue (END or GO)
	 */
	@Override
	public int accept( IPVRelation relation ) {
		if (m_Copy == null) {
			m_Copy = ((Relation)relation).getFactory().newRelation( (Relation)relation );
			relation = (IPVRelation)m_Copy;
		}
		int go = super.accept( relation );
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
		if (m_Copy == null) {
			m_Copy = ((Target)target).getFactory().newTarget( (Target)target );
			target = (IPVTarget)m_Copy;
		}
		int go = super.accept( target );
		return go;
	}

	/**
	 * Called before the recursion into this method's children
	 * 
	 * @param property
	 *        Property to be visited
	 * @return Whether the recursion should continue (END or GO)
	 */
	@Override
	public int accept( IPVProperty property ) {
		if (m_Copy == null) {
			m_Copy = ((Property)property).getFactory().newProperty( (Property)property );
			property = (IPVProperty)m_Copy;
		}
		int go = super.accept( property );
		return go;
	}

	/**
	 * Called before the recursion into this method's children
	 * 
	 * @param value
	 *        Value to be visited
	 * @return Whether the recursion should continue (END or GO)
	 */
	@Override
	public int accept( IPVValue value ) {
		// Only constants and calculations are dispatched. Any other value returns 0 without
		// calling super.accept, so it is never copied.
		int go = VISIT_CHILDS;
		if (value instanceof IPVConstant) {
			go = accept( (IPVConstant)value );
		}
		else if (value instanceof IPVCalculate) {
			go = accept( (IPVCalculate)value );
		}
		return go;
	}

	/**
	 * Called before the recursion into this method's children
	 * 
	 * @param constant
	 *        Constant to be visited
	 * @return Whether the recursion should continue (END or GO)
	 */
	@Override
	public int accept( IPVConstant constant ) {
		if (m_Copy == null) {
			m_Copy = ((Constant)constant).getFactory().newConstant( (Constant)constant );
			constant = (IPVConstant)m_Copy;
		}
		int go = super.accept( constant );
		return go;
	}

	/**
	 * Called before the recursion into this method's children
	 * 
	 * @param calculate
	 *        Calculate to be visited
	 * @return Whether the recursion should continue (END or GO)
	 */
	@Override
	public int accept( IPVCalculate calculate ) {
		if (m_Copy == null) {
			m_Copy = ((Calculate)calculate).getFactory().newCalculate( (Calculate)calculate );
			calculate = (IPVCalculate)m_Copy;
		}
		int go = super.accept( calculate );
		return go;
	}

	/**
	 * Called before the recursion into this method's children
	 * 
	 * @param script
	 *        Script to be visited
	 * @return Whether the recursion should continue (END or GO)
	 */
	@Override
	public int accept( IPVScript script ) {
		if (m_Copy == null) {
			m_Copy = ((Script)script).getFactory().newScript( (Script)script );
			script = (IPVScript)m_Copy;
		}
		int go = super.accept( script );
		return go;
	}

	/**
	 * Called before the recursion into this method's children
	 * 
	 * @param desc
	 *        Desc to be visited
	 * @return Whether the recursion should continue (END or GO)
	 */
	@Override
	public int accept( IPVDesc desc ) {
		if (m_Copy == null) {
			m_Copy = ((Desc)desc).getFactory().newDesc( (Desc)desc );
			desc = (IPVDesc)m_Copy;
		}
		int go = super.accept( desc );
		return go;
	}
}
