package com.ps.consul.eclipse.core;

/**
 * <b>Internal Use Only!</b>
 * 
 * Only used within VariantStudio Eclipse Plug-in.
 *
 */
public interface IValueProviderInitializer
{
	/**
	 * Hands over all value providers in one call as an array.
	 */
	public void setValueProviders(IValueProvider[] markers);
}
