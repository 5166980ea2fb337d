package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;

import java.util.Map;

/**
 * Define the contract for a client transform module.
 * 
 */
public interface IClientTransformModule {
	/**
	 * Initialize the transformation with all required data.
	 * @param vdm The Variant Description Model.
	 * @param models The models
	 * @param variables The Variant Description Model related variables
	 * @param parameter The transformation parameter
	 * @return Transformation result.
	 */
	ClientTransformStatus init(IPVVariantModel vdm, IPVModel[] models, Map<String, String> variables, Map<String, String> parameter);
	/**
	 * Do the transforming work.
	 * @return Transformation result.
	 */
	ClientTransformStatus work();
	/**
	 * Cleanup all resources.
	 * @return Cleanup result.
	 */
	ClientTransformStatus done();
}
