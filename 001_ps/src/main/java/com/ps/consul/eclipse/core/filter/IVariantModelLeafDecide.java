package com.ps.consul.eclipse.core.filter;

import com.ps.consul.eclipse.core.model.IPVVariantModel;

/**
 *	Interface to filter that use the PUREVARIANTS variant model
 */
public interface IVariantModelLeafDecide
	extends LeafDecide {

	/**
	 * Sets the variant model this leaf evaluates elements against.
	 */
	public void initVariantModel(IPVVariantModel model);
}
