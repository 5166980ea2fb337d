/*
 * Supplies feature models by overriding the two model create methods to build FeatureModel, while
 * element references and the other create methods are inherited from PVModelFactory.
 */
package com.ps.consul.eclipse.core.model.factory;

import com.ps.consul.eclipse.core.model.IPVFeatureModel;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.pv.FeatureModel;

public class PVFeatureModelFactory extends PVModelFactory {

	private static ModelFactory m_Factory = null;
	
	protected PVFeatureModelFactory() {
	}

	/**
	 * Singleton Implementation 
	 */
	public static ModelFactory getInstance() {
		if (m_Factory == null) {
			m_Factory = new PVFeatureModelFactory();
		}
		return m_Factory;
	}
	
	@Override
	public FeatureModel newConsulModel() {
		return new FeatureModel();
	}
	
	@Override
	public FeatureModel newConsulModel(IPVModel copy) {
		// Only a feature model can be copied; any other model, and null, returns null.
		if (copy instanceof IPVFeatureModel) {
			return new FeatureModel((IPVFeatureModel)copy);
		}
		return null;
	}	
}
