/*
 * Supplies family models by overriding the two model create methods to build FamilyModel, while
 * the other create methods are inherited from PVModelFactory.
 */
package com.ps.consul.eclipse.core.model.factory;

import com.ps.consul.eclipse.core.model.IPVFamilyModel;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.pv.FamilyModel;

public class PVFamilyModelFactory extends PVModelFactory {

	private static ModelFactory m_Factory = null;
	
	protected PVFamilyModelFactory() {
	}

	/**
	 * Singleton Implementation 
	 */
	public static ModelFactory getInstance() {
		if (m_Factory == null) {
			m_Factory = new PVFamilyModelFactory();
		}
		return m_Factory;
	}
	
	@Override
	public FamilyModel newConsulModel() {
		return new FamilyModel();
	}
	
	@Override
	public FamilyModel newConsulModel(IPVModel copy) {
		// A source that is not a family model, including null, yields null rather than a converted
		// model.
		if (copy instanceof IPVFamilyModel) {
			return new FamilyModel((IPVFamilyModel)copy);
		}
		return null;
	}
}
