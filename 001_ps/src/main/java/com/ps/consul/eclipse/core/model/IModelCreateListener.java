/*
 * Notified when the core manager creates a ConsulModel from a URL, or imports one from a URL.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;

import java.net.URL;

public interface IModelCreateListener {
	public void creatingModel(ICoreManager manager, ConsulModel model, URL url);
	
	public void importingModel(ICoreManager manager, ConsulModel model, URL url);
}
