package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.IVariantModelEnvironment;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.xml.ID;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;

/**
 * Implementation basis for client transformation modules.
 * 
 */
public abstract class ClientTransformModule implements IClientTransformModule {

	/**
	 * Only the ID is kept from init; the model itself is opened lazily from it.
	 */
	private ID m_VDMID = null;
	/**
	 * Opened on the first getVariantEnvironment call and reused after that; it stays null if that
	 * call never happens.
	 */
	private IPVVariantModel m_RealVDM = null;
	
	/**
	 * Create an environment to execute variant transformation instructions from a given data model.
	 * @return The environment on success, null otherwise.
	 * @throws CoreException Thrown on functional error.
	 */
	protected IVariantModelEnvironment getVariantEnvironment() throws CoreException {
		// Before init there is no ID, so the result is null.
		if (m_VDMID != null) {
			if (m_RealVDM == null) {
				// Opened once and cached, so repeated calls share one model instance until done.
				m_RealVDM = (IPVVariantModel) 
					ConsulCorePlugin.getDefault().getModelManager().openModel(m_VDMID, "ps:vdm"); //$NON-NLS-1$
			}
			return ConsulCorePlugin.getDefault().getVDMManager().getVariantEnvironment(m_RealVDM);
		}
		return null;
	}
	
	@Override
	public ClientTransformStatus init(IPVVariantModel vdm, IPVModel[] models,
			Map<String, String> variables, Map<String, String> parameter) {
		// Only the ID is stored. The vdm, models, variables and parameters passed in are not kept
		// here.
		m_VDMID = vdm.getID();
		return ClientTransformStatus.STATUS_OK;
	}

	

	@Override
	public ClientTransformStatus done() {
		// Closes only the model opened by getVariantEnvironment. It is passed as is, including
		// null when it was never opened.
		IModelManager.safe.closeModel(m_RealVDM);
		return ClientTransformStatus.STATUS_OK;
	}

}
