/*
 * Holds a set of IConsulValueProvider instances and the model, variant model and result arrays to
 * give them. Each initialize call passes the stored arrays to every provider through init. The
 * init* setters ignore null, so an array stays until a non-null one replaces it, and
 * initialize(result) reuses models and VDMs from an earlier call. Providers that are not
 * IConsulValueProvider are dropped when added.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ConsulProviderInitializer implements IValueProviderInitializer
{
	private IPVVariantModel[] m_VDMs = null;
	private IPVModel[] m_Models = null;
	private IVariantResult[] m_Results = null;
	/**
	 * As a HashSet, it keeps a provider added twice only once, and init runs in set iteration
	 * order, not insertion order.
	 */
	private final Set<IConsulValueProvider> m_ValueProviders
		= new HashSet<IConsulValueProvider>();
		
	//----------------------------------------------------------------------
	public ConsulProviderInitializer()
	{
	}
	
	//----------------------------------------------------------------------
	public void addProvider
		(IConsulValueProvider provider)
	{
		this.m_ValueProviders.add(provider);
	}
	
	//----------------------------------------------------------------------
	public void setValueProviders
		(IValueProvider[] providers)
	{
		//Replace the list with the other one.
		clear();
		// providers must be non-null. Initialization then uses whatever arrays were stored
		// earlier, which may still be null.
		addProviders(providers);
		
		//Initialize.
		initializeValueProviders();
	}
	
	//----------------------------------------------------------------------
	public boolean addProvider
		(IValueProvider provider)
	{
		// The result tells the caller whether the provider was kept.
		boolean result = false;
		
		if (provider instanceof IConsulValueProvider)
		{
			addProvider( (IConsulValueProvider) provider);
			
			result = true;
		}
		
		return result;
	}
	
	//----------------------------------------------------------------------
	public void addProviders
		(IValueProvider[] providers)
	{
		// A null element fails the instanceof check in addProvider and is skipped.
		for(int i = 0; i < providers.length; i++ )
	    {
			addProvider(providers[i]);
	    }
	}

	//----------------------------------------------------------------------
	public void initialize
		(IPVModel[] models, IPVVariantModel[] vdms, IVariantResult[] result)
	{
		// The arrays are stored before any provider is initialized, so each provider sees all
		// three.
		initModel(models);
		initVDM(vdms);
		initResult(result);
		initialize();
	}
	
	//----------------------------------------------------------------------
	public void initialize
		(IVariantResult[] result)
	{
		initResult(result);
		initialize();
	}
	
	//----------------------------------------------------------------------
	protected void initModel
		(IPVModel[] models)
	{
		// A null argument keeps the earlier array.
		if (models != null)
		{
			this.m_Models = models;
		}
	}

	//----------------------------------------------------------------------
	protected void initVDM
		(IPVVariantModel[] vdms)
	{
		if (vdms != null)
		{
			this.m_VDMs = vdms;
		}
	}
	
	//----------------------------------------------------------------------
	protected void initResult
		(IVariantResult[] result)
	{
		if (result != null)
		{
			this.m_Results = result;
		}
	}
	
	//----------------------------------------------------------------------
	protected void initializeProvider
		(IValueProvider provider)
	{
		// The set holds only IConsulValueProvider instances, so the check matters only when a
		// subclass calls this with another provider.
		if (provider instanceof IConsulValueProvider)
		{
			((IConsulValueProvider)provider).init(
				this.m_Models, this.m_VDMs, this.m_Results);
		}
	}
	
	//----------------------------------------------------------------------
	public void initialize()
	{
		initializeValueProviders();
	}
	
	//----------------------------------------------------------------------
	private void initializeValueProviders()
	{
		Iterator<IConsulValueProvider> iter = 
			this.m_ValueProviders.iterator();
		while (iter.hasNext())
		{
			IConsulValueProvider cv = iter.next();
			
			initializeProvider(cv);
		}
	}

	//----------------------------------------------------------------------
	public void clear()
	{
		// Only providers are removed, and the stored arrays remain for the next providers.
		this.m_ValueProviders.clear();
	}
}
