package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.core.project.IModuleConfigurationItem;
import com.ps.consul.eclipse.core.transform.IModelTransformListener;
import com.ps.consul.eclipse.core.transform.ITransformResult;
import com.ps.xml.ID;

import org.eclipse.core.runtime.CoreException;

/**
 * Manager for all transformations. 
 * 
 *
 */
public interface ITransformManager
{
	
	/**
	 * <b>Internal Use Only!</b>
	 * Run a transformation with the given parameter.
	 * 
	 * @param model Model to transform
	 * @param cs Product of the model to use
	 * @param settings Transformation settings. <code>null</code> will use the last build settings.
	 * @param listener Listener to use
	 */
	public void transform(IPVVariantModel model,ConfigSpace cs,TransformSettings settings,IResultListener listener) throws CoreException;

	
	/**
	 * <b>Internal Use Only!</b>
	 * Run a transformation with the given parameter.
	 * 
	 * @param models Models to transform
	 * @param cs Product of the models to use
	 * @param settings Transformation settings. <code>null</code> will use the last build settings.
	 * @param listener Listener to use
	 */
	public void transform(IPVVariantModel[] models,ConfigSpace cs,TransformSettings settings,IResultListener listener) throws CoreException;

	
	/**
	 * <b>Internal Use Only!</b>
	 * Run a transformation with the given parameter.
	 * 
	 * @param models Models to transform
	 * @param cs Products of the models to use
	 * @param settings Transformation settings. <code>null</code> will use the last build settings.
	 * @param listener Listener to use
	 */
	public void transform(IPVVariantModel[] models,ConfigSpace[] cs,TransformSettings[] settings,IResultListener listener) throws CoreException;
	
	/**
	 * <b>Internal Use Only!</b>
	 * Run a transformation with the given parameter.
	 * 
	 * @param model Model to transform
	 * @param env Environment to used for the transformation
	 * @param settings Transformation settings. <code>null</code> will use the last build settings.
	 * @param listener Listener to use
	 */
	public void transform(IPVVariantModel model,Environment env,TransformSettings settings,IResultListener listener) throws CoreException;
	
	/**
	 * <b>Internal Use Only!</b>
	 * Run a transformation with the given parameter.
	 * 
	 * @param models Models to transform
	 * @param env Environments to used for the transformation
	 * @param settings Transformation settings. <code>null</code> will use the last build settings.
	 * @param listener Listener to use
	 */
	public void transform(IPVVariantModel[] models,Environment[] env,TransformSettings[] settings,IResultListener listener) throws CoreException;

	
	/**
	 * <b>Internal Use Only!</b>
	 * Run a transformation with settings from a VariantStudio transaction.
	 * If the model is not locked inside the transaction result no transformation is done.
	 * 
	 * @param core ModelingCore witch hold the transaction
	 * @param rm Transaction to use
	 * @param cs Product of the model to use
	 * @param settings Transformation settings. <code>null</code> will use the last build settings.
	 * @param listener Listener to use
	 */
	public void transform(ICoreManager core,VariantResultModel rm,ConfigSpace cs,TransformSettings settings,IResultListener listener) throws CoreException;
	
	/**
	 * <b>Internal Use Only!</b>
	 * Run a transformation with settings from a VariantStudio transactions.
	 * If a model is not locked inside its transaction result no transformation for this
	 * model is done.
	 * 
	 * @param core ModelingCore witch hold the transactions
	 * @param rm Transactions to use
	 * @param cs Product of the model to use
	 * @param settings Transformation settings. <code>null</code> will use the last build settings.
	 * @param listener Listener to use
	 */
	public void transform(ICoreManager core,VariantResultModel[] rm,ConfigSpace cs,TransformSettings settings,IResultListener listener) throws CoreException;

	
	/**
	 * <b>Internal Use Only!</b>
	 * Run a transformation with settings from a VariantStudio transactions.
	 * If a model is not locked inside its transaction result no transformation for this
	 * model is done.
	 * 
	 * @param core ModelingCore witch hold the transactions
	 * @param rm Transactions to use
	 * @param cs Product of the model to use
	 * @param settings Transformation settings. <code>null</code> will use the last build settings.
	 * @param listener Listener to use
	 */
	public void transform(ICoreManager core,VariantResultModel[] rm,ConfigSpace[] cs,TransformSettings[] settings,IResultListener listener) throws CoreException;
	
	/**
	 * <b>Internal Use Only!</b>
	 * Run a transformation with settings from a VariantStudio transaction.
	 * If the model is not locked inside the transaction result no transformation is done.
	 * 
	 * @param core ModelingCore witch hold the transactions
	 * @param rm Transactions to use
	 * @param env Environment to use
	 * @param settings Transformation settings. <code>null</code> will use the last build settings.
	 * @param listener Listener to use
	 */
	public void transform(ICoreManager core,VariantResultModel rm,Environment env,TransformSettings settings,IResultListener listener) throws CoreException;

	/**
	 * <b>Internal Use Only!</b>
	 * Run a transformation with setting  from a VariantStudio transactions.
	 * If a model is not locked inside its transaction result no transformation for this
	 * model is done.
	 * 
	 * @param core ModelingCore witch hold the transactions
	 * @param rm Transactions to use
	 * @param env Environment to use
	 * @param settings Transformation settings. <code>null</code> will use the last build settings.
	 * @param listener Listener to use
	 */
	public void transform(ICoreManager core,VariantResultModel[] rm,Environment[] env,TransformSettings[] settings,IResultListener listener) throws CoreException;

	/**
	 * Listeners are registered per feature model ID, while transform takes variant models. Add and
	 * remove must pass the same ID for the listener to be found.
	 */
	public void addTransformationListener(ID featureModel,IModelTransformListener listener);
	
	public void removeTransformationListener(ID featureModel,IModelTransformListener listener);
	
	/**
	 * Keyed by the same feature model ID as the transformation listeners.
	 */
	public ITransformResult getLastResult(ID featureModel);
	
	/**
	 * Takes no CoreManager, unlike isTransformationAvailable, so it answers without reference to
	 * any particular core.
	 */
	public boolean transformSupported();
	
	/**
	 * Pairs one variant model with one ConfigSpace, like the single-model transform overload that
	 * takes a ConfigSpace.
	 */
	public IModuleConfigurationItem getModuleConfiguration(IPVVariantModel varModel,ConfigSpace cs);
	
	/**
	 * <b>Internal Use Only!</b>
	 * Check if a transformation is available for the given CoreManager.
	 * @param core Manager which should hold transformation to check
	 * @return <code>true</code> if the is a transformation available
	 */
	public boolean isTransformationAvailable(ICoreManager core);
}
