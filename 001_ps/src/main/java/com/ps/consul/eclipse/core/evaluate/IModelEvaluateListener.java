package com.ps.consul.eclipse.core.evaluate;

import com.ps.consul.eclipse.core.model.IPVVariantModel;

/**
 * Listener interface for evaluation process extensions.
 */
public interface IModelEvaluateListener
{
	/**
	 * Called by the model evaluation process before evaluation is started.
	 * This can happen outside of the main evaluation process, i.e. for a
	 * creation of VariantDefinition model (therefore the IPVVariantModel type).
	 * 
	 * @param vdm the variant definition model.
	 */
	public void preModelEvaluate(IPVVariantModel vdm);
	
	/**
	 * Called by the model evaluation process after evaluation has finished.
	 * This can happen outside of the main evaluation process, i.e. for a
	 * creation of VariantDefinition model (therefore the IPVVariantModel type).
	 * 
	 * @param vdm the variant definition model.
	 * @param result the evaluation result.
	 */
	public void postModelEvaluate(IPVVariantModel vdm, IVariantResult result);
}
