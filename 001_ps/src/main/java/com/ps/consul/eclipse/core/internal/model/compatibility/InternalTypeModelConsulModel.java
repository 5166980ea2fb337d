/*
 * Gives a model its type model: it is taken from a core manager and may then be replaced by a
 * model-specific version from TypeModelCacheObject.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.internal.model.TypeModelCacheObject;
import com.ps.consul.eclipse.core.typemodel.TypeModel;

public abstract class InternalTypeModelConsulModel extends
		InternalUpdateConsulModel {
	private TypeModel m_TypeModel = null;

	private ICoreManager getCore() {
		// Falls back to the plugin's local core manager when none is set on this model.
		ICoreManager result = getCoreManager();
		if (result == null)
			result = ConsulCorePlugin.getDefault().getLocalCoreManager();
		return result;
	}

	public TypeModel getTypeModel() {
		// Refetches when there is no type model yet or the held one is no longer valid. The cache
		// lookup, keyed by this model's ID, runs only for a valid core type model, and its result
		// is used only when it is non-null.
		if ((m_TypeModel == null) || (!(m_TypeModel.isValid()))) {
			m_TypeModel = getCore().getTypeModel();
			if (m_TypeModel.isValid()) {
				TypeModel local = TypeModelCacheObject.getObject(this).load(
						getID(), m_TypeModel);
				if (local != null) {
					m_TypeModel = local;
				}
			}
		}
		return m_TypeModel;
	}
}
