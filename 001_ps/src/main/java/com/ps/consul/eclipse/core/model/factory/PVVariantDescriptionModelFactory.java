/*
 * Supplies variant description models whose elements are variant elements: both model create
 * methods and both element create methods are overridden, and element references still come from
 * PVModelFactory. The copy variants accept only the matching variant interfaces and return null
 * for anything else.
 */
package com.ps.consul.eclipse.core.model.factory;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.model.pv.VariantDescriptionModel;
import com.ps.consul.eclipse.core.model.pv.VariantElement;

public class PVVariantDescriptionModelFactory extends PVModelFactory {

	private static ModelFactory m_Factory = null;
	
	protected PVVariantDescriptionModelFactory() {
	}

	/**
	 * Singleton Implementation 
	 */
	public static ModelFactory getInstance() {
		if (m_Factory == null) {
			m_Factory = new PVVariantDescriptionModelFactory();
		}
		return m_Factory;
	}
	
	@Override
	public VariantDescriptionModel newConsulModel() {
		return new VariantDescriptionModel();
	}
	
	@Override
	public VariantDescriptionModel newConsulModel(IPVModel copy) {
		// The source must be a variant model; other models and null give null.
		if (copy instanceof IPVVariantModel) {
			return new VariantDescriptionModel((IPVVariantModel)copy);
		}
		return null;
	}
	
	@Override
	public VariantElement newElement() {
		return new VariantElement();
	}

	@Override
	public VariantElement newElement(IPVElement copy) {
		// A plain element is not turned into a variant element here, so callers that copy elements
		// through this factory must check the result for null.
		if (copy instanceof IPVVariantElement) {
			return new VariantElement((IPVVariantElement)copy);
		}
		return null;
	}	
	
}
