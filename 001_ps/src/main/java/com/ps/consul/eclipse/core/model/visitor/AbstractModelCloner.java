/*
 * Walks a model tree with the Visitor base class and rewrites each node's restriction ID through
 * an old-to-new ID map, producing a copy of the tree when no map is given. With no map, the first
 * typed accept call hands its node to a Cloner, keeps the Cloner's ID mapping and copy, and
 * continues the walk on the copy instead of the original. With a map given to the constructor, no
 * copy is made: nodes are rewritten in place, and the first node visited is recorded as the
 * result. Both fields are shared by all accept calls on one instance, so reusing an instance
 * carries the earlier walk's map and result forward.
 */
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
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.pv.data.Script;
import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.consul.eclipse.core.model.pv.data.VName;
import com.ps.xml.ID;

import java.util.Map;

public abstract class AbstractModelCloner extends Visitor {
	/**
	 * Root of the result, read through getClone; it is set by the first typed accept call and then
	 * kept while the map stays non-null.
	 */
	protected IPVIdentifiable m_Clone = null;
	/**
	 * Maps IDs of the source tree to IDs of the copy. Null means that the next typed accept call
	 * must clone first and take the Cloner's map.
	 */
	protected Map<ID,ID>		m_IDMapping = null;

	/**
	 * Leaves the map null, so the first visited node is cloned and the walk runs on the copy.
	 */
	AbstractModelCloner(){}
	/**
	 * With a ready map the cloning step is skipped and the visited nodes themselves get their
	 * restriction IDs remapped.
	 */
	AbstractModelCloner( Map<ID,ID> mapping ){
		m_IDMapping = mapping;
	}
	
	/**
	 * Null until a typed accept call has run. When a map was passed in, this is the original node
	 * rather than a copy.
	 */
	public IPVIdentifiable getClone(){
		return m_Clone;
	}
	
	/**
	 * Subclasses can override this to supply a different Cloner, since each accept method gets its
	 * Cloner only through here.
	 */
	protected Cloner getCloner(){
		return new Cloner();
	}
	
	/**
	 * Looks up an ID in the shared map and falls back to the ID itself. For example, with the map
	 * {A→B}, A gives B, C stays C and null stays null. Requires the map to be set already, which
	 * the typed accept methods ensure before calling it.
	 */
	protected ID getMappedID( ID id ){
		ID res = id;
		if( id != null ){
			if( m_IDMapping.containsKey(id))
				res = m_IDMapping.get(id);
		}
		return res;
	}
	
	/**
	 * Routes a node of unknown static type to its typed overload by testing the interfaces in a
	 * fixed order. The first match wins, so a node implementing several of them goes to the
	 * earliest one listed, here the model.
	 */
	public int accept(IPVIdentifiable identifiable) {
		int go = VISIT_CHILDS;
		if( identifiable instanceof IPVModel )
			go = accept((IPVModel)identifiable);
		else
		if( identifiable instanceof IPVRestSet )
			go = accept((IPVRestSet)identifiable);
		else
		if( identifiable instanceof IPVRestriction )
			go = accept((IPVRestriction)identifiable);
		else
		if( identifiable instanceof IPVElement )
			go = accept((IPVElement)identifiable);
		else
		if( identifiable instanceof IPVVName )
			go = accept((IPVVName)identifiable);
		else
		if( identifiable instanceof IPVRelations )
			go = accept((IPVRelations)identifiable);
		else
		if( identifiable instanceof IPVRelation )
			go = accept((IPVRelation)identifiable);
		else
		if( identifiable instanceof IPVTarget )
			go = accept((IPVTarget)identifiable);
		else
		if( identifiable instanceof IPVProperty)
			go = accept((IPVProperty)identifiable);
		else
		if( identifiable instanceof IPVConstant )
			go = accept((IPVConstant)identifiable);
		else
		if( identifiable instanceof IPVCalculate )
			go = accept((IPVCalculate)identifiable);
		else
		if( identifiable instanceof IPVScript )
			go = accept((IPVScript)identifiable);
		else
		if( identifiable instanceof IPVDesc )
			go = accept((IPVDesc)identifiable);
		// A node that matches none of the tested interfaces is left unhandled, and the default
		// VISIT_CHILDS is returned.
		return go;
	}
	
	/**
	 * Same routing and order as the identifiable variant, for callers that hold the node as a
	 * restrictable.
	 */
	public int accept(IPVRestrictable restrictable) {
		int go = VISIT_CHILDS;
		if( restrictable instanceof IPVModel )
			go = accept((IPVModel)restrictable);
		else
		if( restrictable instanceof IPVRestSet )
			go = accept((IPVRestSet)restrictable);
		else
		if( restrictable instanceof IPVRestriction )
			go = accept((IPVRestriction)restrictable);
		else
		if( restrictable instanceof IPVElement )
			go = accept((IPVElement)restrictable);
		else
		if( restrictable instanceof IPVVName )
			go = accept((IPVVName)restrictable);
		else
		if( restrictable instanceof IPVRelations )
			go = accept((IPVRelations)restrictable);
		else
		if( restrictable instanceof IPVRelation )
			go = accept((IPVRelation)restrictable);
		else
		if( restrictable instanceof IPVTarget )
			go = accept((IPVTarget)restrictable);
		else
		if( restrictable instanceof IPVProperty)
			go = accept((IPVProperty)restrictable);
		else
		if( restrictable instanceof IPVConstant )
			go = accept((IPVConstant)restrictable);
		else
		if( restrictable instanceof IPVCalculate )
			go = accept((IPVCalculate)restrictable);
		else
		if( restrictable instanceof IPVScript )
			go = accept((IPVScript)restrictable);
		else
		if( restrictable instanceof IPVDesc )
			go = accept((IPVDesc)restrictable);
		return go;
	}
	
	/**
	 * Same routing and order again, for nodes held as nameables.
	 */
	public int accept(IPVNameable nameable) {
		int go = VISIT_CHILDS;
		if( nameable instanceof IPVModel )
			go = accept((IPVModel)nameable);
		else
		if( nameable instanceof IPVRestSet )
			go = accept((IPVRestSet)nameable);
		else
		if( nameable instanceof IPVRestriction )
			go = accept((IPVRestriction)nameable);
		else
		if( nameable instanceof IPVElement )
			go = accept((IPVElement)nameable);
		else
		if( nameable instanceof IPVVName )
			go = accept((IPVVName)nameable);
		else
		if( nameable instanceof IPVRelations )
			go = accept((IPVRelations)nameable);
		else
		if( nameable instanceof IPVRelation )
			go = accept((IPVRelation)nameable);
		else
		if( nameable instanceof IPVTarget )
			go = accept((IPVTarget)nameable);
		else
		if( nameable instanceof IPVProperty)
			go = accept((IPVProperty)nameable);
		else
		if( nameable instanceof IPVConstant )
			go = accept((IPVConstant)nameable);
		else
		if( nameable instanceof IPVCalculate )
			go = accept((IPVCalculate)nameable);
		else
		if( nameable instanceof IPVScript )
			go = accept((IPVScript)nameable);
		else
		if( nameable instanceof IPVDesc )
			go = accept((IPVDesc)nameable);
		return go;
	}
	
	/**
	 * The model overload is the one entry point that does not remap a restriction ID afterwards;
	 * it only sets up the clone or the result.
	 */
	@Override
	public int accept(IPVModel consulmodel) {
		if( m_IDMapping == null ){ // has to be recreated
			Cloner cloner = getCloner();
			cloner.accept(consulmodel);
			m_IDMapping = cloner.getIDMapping();
			m_Clone = cloner.getClone();
			// From here on the walk runs on the copy, so later steps change the copy and never the
			// source model.
			consulmodel = (IPVModel)m_Clone;
		}
		else{
			// A map already exists, so only the first node visited is recorded as the result;
			// later calls keep that root.
			if( m_Clone == null ) m_Clone = consulmodel; // this is not a clone
		}
		// The superclass decides the returned visit code and continues the walk from the model, or
		// from its copy when one was made.
		int go = super.accept(consulmodel);
		return go;
	}

	@Override
	public int accept(IPVRestSet restSet) {
		if( m_IDMapping == null ){ // has to be recreated
			Cloner cloner = getCloner();
			cloner.accept(restSet);
			m_IDMapping = cloner.getIDMapping();
			m_Clone = cloner.getClone();
			restSet = (IPVRestSet)m_Clone;
		}
		else{
			if( m_Clone == null ) m_Clone = restSet; // this is not a clone
		}
		// The ID is rewritten only after the superclass visit returns. The cast requires the node
		// to be the concrete RestSet class, or it throws ClassCastException.
		int go = super.accept(restSet);
		((RestSet)restSet).setRestrictionID( 
				getMappedID(restSet.getRestrictionID()));
		return go;
	}

	@Override
	public int accept(IPVRestriction restriction) {
		if( m_IDMapping == null ){ // has to be recreated
			Cloner cloner = getCloner();
			cloner.accept(restriction);
			m_IDMapping = cloner.getIDMapping();
			m_Clone = cloner.getClone();
			restriction = (IPVRestriction)m_Clone;
		}
		else{
			if( m_Clone == null ) m_Clone = restriction; // this is not a clone
		}
		int go = super.accept(restriction);
		((Restriction)restriction).setRestrictionID( 
				getMappedID(restriction.getRestrictionID()));
		return go;
	}

	@Override
	public int accept(IPVElement element) {
		if( m_IDMapping == null ){ // has to be recreated
			Cloner cloner = getCloner();
			cloner.accept(element);
			m_IDMapping = cloner.getIDMapping();
			m_Clone = cloner.getClone();
			element = (IPVElement)m_Clone;
		}
		else{
			if( m_Clone == null ) m_Clone = element; // this is not a clone
		}
		int go = super.accept(element);
		((Element)element).setRestrictionID( 
				getMappedID(element.getRestrictionID()));
		return go;
	}

	@Override
	public int accept(IPVVName vname) {
		if( m_IDMapping == null ){ // has to be recreated
			Cloner cloner = getCloner();
			cloner.accept(vname);
			m_IDMapping = cloner.getIDMapping();
			m_Clone = cloner.getClone();
			vname = (IPVVName)m_Clone;
		}
		else{
			if( m_Clone == null ) m_Clone = vname; // this is not a clone
		}
		int go = super.accept(vname);
		((VName)vname).setRestrictionID( 
				getMappedID(vname.getRestrictionID()));
		return go;
	}

	@Override
	public int accept(IPVRelations relations) {
		if( m_IDMapping == null ){ // has to be recreated
			Cloner cloner = getCloner();
			cloner.accept(relations);
			m_IDMapping = cloner.getIDMapping();
			m_Clone = cloner.getClone();
			relations = (IPVRelations)m_Clone;
		}
		else{
			if( m_Clone == null ) m_Clone = relations; // this is not a clone
		}
		int go = super.accept(relations);
		return go;
	}

	@Override
	public int accept(IPVRelation relation) {
		if( m_IDMapping == null ){ // has to be recreated
			Cloner cloner = getCloner();
			cloner.accept(relation);
			m_IDMapping = cloner.getIDMapping();
			m_Clone = cloner.getClone();
			relation = (IPVRelation)m_Clone;
		}
		else{
			if( m_Clone == null ) m_Clone = relation; // this is not a clone
		}
		// The relation's own restriction ID is remapped after the superclass visit, the same as
		// for the element and vname overloads above.
		int go = super.accept(relation);
		((Relation)relation).setRestrictionID( 
				getMappedID(relation.getRestrictionID()));
		return go;
	}

	@Override
	public int accept(IPVTarget target) {
		if( m_IDMapping == null ){ // has to be recreated
			Cloner cloner = getCloner();
			cloner.accept(target);
			m_IDMapping = cloner.getIDMapping();
			m_Clone = cloner.getClone();
			target = (IPVTarget)m_Clone;
		}
		else{
			if( m_Clone == null ) m_Clone = target; // this is not a clone
		}
		int go = super.accept(target);
		((Target)target).setRestrictionID( 
				getMappedID(target.getRestrictionID()));
		return go;
	}

	@Override
	public int accept(IPVProperty property) {
		if( m_IDMapping == null ){ // has to be recreated
			Cloner cloner = getCloner();
			cloner.accept(property);
			m_IDMapping = cloner.getIDMapping();
			m_Clone = cloner.getClone();
			property = (IPVProperty)m_Clone;
		}
		else{
			if( m_Clone == null ) m_Clone = property; // this is not a clone
		}
		int go = super.accept(property);
		((Property)property).setRestrictionID( 
				getMappedID(property.getRestrictionID()));
		return go;
	}

	/**
	 * Value nodes are routed only to the constant or calculate overload. Any other value is not
	 * cloned or remapped, and VISIT_CHILDS is returned.
	 */
	@Override
	public int accept(IPVValue value) {
		int go = VISIT_CHILDS;
		if( value instanceof IPVConstant )
			go = accept((IPVConstant)value);
		else
		if( value instanceof IPVCalculate )
			go = accept((IPVCalculate)value);
		return go;
	}

	@Override
	public int accept(IPVConstant constant) {
		if( m_IDMapping == null ){ // has to be recreated
			Cloner cloner = getCloner();
			cloner.accept(constant);
			m_IDMapping = cloner.getIDMapping();
			m_Clone = cloner.getClone();
			constant = (IPVConstant)m_Clone;
		}
		else{
			if( m_Clone == null ) m_Clone = constant; // this is not a clone
		}
		// As with the other nodes, the visit code returned here comes from the superclass and is
		// passed through unchanged after the ID is rewritten.
		int go = super.accept(constant);
		((Constant)constant).setRestrictionID( 
				getMappedID(constant.getRestrictionID()));
		return go;
	}

	@Override
	public int accept(IPVCalculate calculate) {
		if( m_IDMapping == null ){ // has to be recreated
			Cloner cloner = getCloner();
			cloner.accept(calculate);
			m_IDMapping = cloner.getIDMapping();
			m_Clone = cloner.getClone();
			calculate = (IPVCalculate)m_Clone;
		}
		else{
			if( m_Clone == null ) m_Clone = calculate; // this is not a clone
		}
		int go = super.accept(calculate);
		((Calculate)calculate).setRestrictionID( 
				getMappedID(calculate.getRestrictionID()));
		return go;
	}

	@Override
	public int accept(IPVScript script) {
		if( m_IDMapping == null ){ // has to be recreated
			Cloner cloner = getCloner();
			cloner.accept(script);
			m_IDMapping = cloner.getIDMapping();
			m_Clone = cloner.getClone();
			script = (IPVScript)m_Clone;
		}
		else{
			if( m_Clone == null ) m_Clone = script; // this is not a clone
		}
		// The cast to Script requires the concrete data class. The ID rewrite uses the same shared
		// map that the first clone produced.
		int go = super.accept(script);
		((Script)script).setRestrictionID( 
				getMappedID(script.getRestrictionID()));
		return go;
	}

	@Override
	public int accept(IPVDesc desc){
		if( m_IDMapping == null ){ // has to be recreated
			Cloner cloner = getCloner();
			cloner.accept(desc);
			m_IDMapping = cloner.getIDMapping();
			m_Clone = cloner.getClone();
			desc = (IPVDesc)m_Clone;
		}
		else{
			if( m_Clone == null ) m_Clone = desc; // this is not a clone
		}
		// The description is the last node type handled. Its restriction ID is remapped like the
		// others, so IDs absent from the map keep their old value.
		int go = super.accept(desc);
		((Desc)desc).setRestrictionID(		
				getMappedID(desc.getRestrictionID()));
		return go;
	}
}
