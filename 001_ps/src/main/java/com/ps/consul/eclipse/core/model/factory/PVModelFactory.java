/*
 * Base factory for the PV model kinds: it builds PVModel instead of ConsulModel and turns element
 * references into ElementReference objects. The family, feature and variant description factories
 * extend it.
 */
package com.ps.consul.eclipse.core.model.factory;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.pv.ElementReference;
import com.ps.consul.eclipse.core.model.pv.PVModel;

public class PVModelFactory extends ModelFactory {

	/**
	 * Hides the parent's field so that this class keeps its own singleton.
	 */
	private static ModelFactory m_Factory = null;
	
	protected PVModelFactory() {
	}

	/**
	 * Singleton Implementation 
	 */
	public static ModelFactory getInstance() {
		if (m_Factory == null) {
			m_Factory = new PVModelFactory();
		}
		return m_Factory;
	}
	
	@Override
	public PVModel newConsulModel() {
		return new PVModel();
	}
	
	@Override
	public PVModel newConsulModel(IPVModel copy) {
		return new PVModel(copy);
	}
	
	/**
	 * Both reference methods are overridden together, so references are ElementReference whether
	 * or not a source element is given.
	 */
	@Override
	public ElementReference newElementReference() {
		return new ElementReference();
	}
	
	@Override
	public ElementReference newElementReference(IPVElement copy) {
		return new ElementReference(copy); 
	}
	
}
