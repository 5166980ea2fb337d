/*
 * ValueProvider base that stores the model, variant model and result arrays passed to init and
 * hands them to subclasses through protected getters. init ignores null arguments, so a partial
 * call keeps arrays from an earlier one, and each getter returns null until a non-null array has
 * been given.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;

public class ConsulValueProvider extends ValueProvider
	implements IConsulValueProvider
{
	private IPVModel[] m_Models = null;
	private IPVVariantModel[] m_VDMs = null;
	private IVariantResult[] m_Results = null;
	
	//----------------------------------------------------------------------
	public void init(IPVModel[] models, IPVVariantModel[] vdms,
	    IVariantResult[] result)
	{
		// Each array is replaced independently, so init(null, vdms, null) changes only the variant
		// models.
		if (vdms != null)
		{
			this.m_VDMs = vdms;
		}
		
		if (models != null)
		{
			this.m_Models = models;
		}
		
		if (result != null)
		{
			this.m_Results = result;
		}
	}
	
	//----------------------------------------------------------------------
	protected IPVModel[] getModels()
	{
		return this.m_Models;
	}

	//----------------------------------------------------------------------
	protected IPVVariantModel[] getVariantModel()
	{
		return this.m_VDMs;
	}
	
	//----------------------------------------------------------------------
	protected IVariantResult[] getResults()
	{
		return this.m_Results;
	}
}
