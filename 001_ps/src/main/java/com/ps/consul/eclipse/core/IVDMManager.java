package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.xml.ID;

import java.util.List;

import org.eclipse.core.runtime.CoreException;

/**
 * Looks up the models, links, ConfigSpace and Environment for a variant model or a product ID.
 * Only the IPVVariantModel overloads declare CoreException; the ID overloads do not, and
 * getConfigSpace(ID) can return null instead.
 */
public interface IVDMManager
{
	/**
	 * Return a list with all feature models and family models which belongs to the given variant model.<br>
	 * This function is an alias for <code>getFeatureModels()</code> and <code>getFamilyModels()</code>.
	 * @param varModel varModel to get models for.<br>
	 * @return List with all models of the variant model.
	 * @throws CoreException If models can't be determined.
	 */
	public List<IPVModel> getModels(IPVVariantModel varModel) throws CoreException;
	
	/**
	 * Return a list with all feature models which belongs to the given variant model.<br>
	 * For better performance using <code>getVariantEnvironment(IPVVariantModel)</code>.
	 * @param varModel varModel to get feature models for.<br>
	 * @return List with all feature models of the variant model.
	 * @throws CoreException If models can't be determined.
	 */
	public List<IPVModel> getFeatureModels(IPVVariantModel varModel) throws CoreException;

	
	/**
	 * Return a list with all family models which belongs to the given variant model.<br>
	 * For better performance using <code>getVariantEnvironment(IPVVariantModel)</code>.
	 * @param varModel varModel to get family models for.<br>
	 * @return List with all family models of the variant model.
	 * @throws CoreException If models can't be determined.
	 */
	public List<IPVModel> getFamilyModels(IPVVariantModel varModel) throws CoreException;
	
	/**
	 * Returns true if inter model links exists between the feature and family models.<br>
	 * For better performance using <code>getVariantEnvironment(IPVVariantModel)</code>.
	 * 
	 * @param varModel varModel to check.<br>
	 * @return <code>true</code> if links exists.
	 * @throws CoreException
	 */
	public boolean hasLinks(IPVVariantModel varModel) throws CoreException;
	
	/**
	 * <b>Internal Use Only!</b>
	 * Returns the ConfigSpace without setting up a VariantStudio configuration transaction.
	 * For better performance using <code>getVariantEnvironment(IPVVariantModel)</code>.
	 * 
	 * @param varModel varModel to check.
	 * @return The ConfigSpace of the given variant model or <code>null</code> if not available.
	 * @throws CoreException
	 */
	public ConfigSpace   getConfigSpace(IPVVariantModel varModel) throws CoreException;
	
	/**
	 * Returns the ConfigSpace of a product. The returned ConfigSpace will hold all 
	 * dependencies to the model.
	 * @param product product to return ConfigSpace for.
	 * @return The ConfigSpace of the given product or <code>null</code> if not available.
	 */
	public ConfigSpace getConfigSpace(ID product);
	
	/**
	 * Return a IVariantModelEnvironment for the given product.
	 * @param product product to return the environment for.
	 * @return A IVariantModelEnvironment for the given product.
	 */
	public IVariantModelEnvironment getVariantEnvironment(ID product);
	
	
	/**
	 * Unlike getVariantEnvironment, this returns only the Environment, without the model lists or
	 * links.
	 */
	public Environment   getEnvironment(IPVVariantModel varModel) throws CoreException;
	

	/**
	 * The single getters above point here for better performance. The returned object gathers the
	 * feature models, family models, links, ConfigSpace and Environment of one variant model in a
	 * single call.
	 */
	public IVariantModelEnvironment getVariantEnvironment(IPVVariantModel varModel) throws CoreException;
}
