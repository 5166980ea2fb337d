/*
 * Identifiable items whose text can be read plainly or by MIME type, or whose description can be
 * read with a MIME type and a second string argument.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.internal.model.gen.api.IDescriptableAPI;

public interface IPVDescriptable extends IDescriptableAPI, IPVIdentifiable {

	public String getText();

	public String getText(String mime);

	public String getDesc(String mime, String fbt);
}
