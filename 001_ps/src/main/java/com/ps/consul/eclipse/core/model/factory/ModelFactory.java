/*
 * Hands out model objects through one shared factory instance per factory class. Each create
 * method either builds an empty object or builds one from an existing interface instance passed in
 * as copy. Callers reach the factory through getInstance, which creates it on first use.
 * Subclasses override the create methods to return more specific model and element types, so code
 * holding only a ModelFactory reference gets those types without knowing which factory it has.
 * Each subclass keeps its own static instance field, so the instance returned depends on which
 * class's getInstance is called.
 */
package com.ps.consul.eclipse.core.model.factory;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVName;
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
 * Factory to create Model - Elements
 * 
 *
 */
public class ModelFactory {

	/**
	 * Holds the instance for this class only; subclasses declare their own field of the same name,
	 * which hides this one, so ModelFactory.getInstance always yields a plain ModelFactory.
	 */
	private static ModelFactory m_Factory = null;
	
	/**
	 * Protected so subclasses can extend the factory while other code goes through getInstance.
	 */
	protected ModelFactory() {
	}

	/**
	 * Singleton Implementation 
	 */
	public static ModelFactory getInstance() {
		// The instance is created on the first call, and later calls return that same object.
		if (m_Factory == null) {
			m_Factory = new ModelFactory();
		}
		return m_Factory;
	}
	
	public ConsulModel newConsulModel() {
		return new ConsulModel();
	}
	
	public ConsulModel newConsulModel(IPVModel copy) {
		return new ConsulModel(copy);
	}
	
	public RestSet newRestSet() {
		return new RestSet();
	}	

	public RestSet newRestSet(IPVRestSet copy) {
		return new RestSet(copy);
	}	

	public Restriction newRestriction() {
		return new Restriction();
	}

	public Restriction newRestriction(IPVRestriction copy) {
		return new Restriction(copy);
	}	

	public Element newElement() {
		return new Element();
	}

	public Element newElement(IPVElement copy) {
		return new Element(copy);
	}

	/**
	 * Element references are plain elements at this level; PVModelFactory overrides both reference
	 * methods to return ElementReference instead.
	 */
	public Element newElementReference() {
		return newElement();
	}
	
	public Element newElementReference(IPVElement copy) {
		return newElement(copy); 
	}
	
	public VName newVName() {
		return new VName();
	}

	public VName newVName(IPVVName copy) {
		return new VName(copy);
	}	

	public Relations newRelations() {
		return new Relations();
	}

	public Relations newRelations(IPVRelations copy) {
		return new Relations(copy);
	}	

	public Relation newRelation() {
		return new Relation();
	}

	public Relation newRelation(IPVRelation copy) {
		return new Relation(copy);
	}	

	public Target newTarget() {
		return new Target();
	}

	public Target newTarget(IPVTarget copy) {
		return new Target(copy);
	}	
	
	public Property newProperty() {
		return new Property();
	}

	public Property newProperty(IPVProperty copy) {
		return new Property(copy);
	}	

	public Constant newConstant() {
		return new Constant();
	}

	public Constant newConstant(IPVConstant copy) {
		return new Constant(copy);
	}	

	public Calculate newCalculate() {
		return new Calculate();
	}

	public Calculate newCalculate(IPVCalculate copy) {
		return new Calculate(copy);
	}	

	public Script newScript() {
		return new Script();
	}

	public Script newScript(IPVScript copy) {
		return new Script(copy);
	}

	public Desc newDesc() {
		return new Desc();
	}

	public Desc newDesc(IPVDesc copy) {
		return new Desc(copy);
	}	
}
