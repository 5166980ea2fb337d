/*
 * Notified when a model is opened from a URL or closed, with an int type code.
 */
package com.ps.consul.eclipse.core.model;

import java.net.URL;

public interface IModelOpenCloseListener {
	public void openModel(IPVModel model, URL url, int type);
	
	public void closeModel(IPVModel model, int type);
}
