package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;

import java.util.List;
import java.util.Map;

/**
 * This helper class combine some environments for variant models. The environments hold all information
 * about the corresponding feature model, theirs configurations and theirs to bound family models. 
 * 
 *
 */
public interface IVariantModelEnvironment
{
	/**
	 * Same data that IVDMManager returns per call, gathered for the one variant model returned by
	 * getVariantModel.
	 */
	public List<IPVModel> getFeatureModels();
	
	public List<IPVModel> getFamilyModels();
	
	public boolean hasLinks();
	
	public ConfigSpace getConfigSpace();
	
	public Map<IPVElement,IPVElement> determineAllLinks();

	public Environment getEnvironment();
	
	public IPVVariantModel getVariantModel();
	
	/**
	 * Takes the element, so the ConfigSpace can differ per linked element rather than being one
	 * for the whole environment.
	 */
	public ConfigSpace getConfigSpaceForLink(IPVElement element);
	
	public IPVElement getInstanceElement(IPVElement element);
}
