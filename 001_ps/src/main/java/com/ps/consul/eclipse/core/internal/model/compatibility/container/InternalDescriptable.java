/*
 * Answers description and text lookups for IPVDescriptable subclasses by wrapping getDescList() in
 * a fresh MimeDescContainer and delegating to it. Rebuilding the wrapper on each call keeps
 * results in step with the current list.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility.container;

import com.ps.consul.eclipse.core.internal.model.compatibility.MimeDescContainer;
import com.ps.consul.eclipse.core.model.IPVDescriptable;

public abstract class InternalDescriptable implements IPVDescriptable {

	public InternalDescriptable(IPVDescriptable copy) {
	}

	/**
	 * Choosing among entries by language and MIME type happens in MimeDescContainer.
	 */
	public String getDesc(String lang, String mimetype) {
		 MimeDescContainer container = new MimeDescContainer(getDescList());
		 return container.get(lang, mimetype);
		}
	 
	public String getText() {
	  MimeDescContainer container = new MimeDescContainer(getDescList());
	  return container.getText();
	 }
	 
	 
	public String getText(String lang) {
	  MimeDescContainer container = new MimeDescContainer(getDescList());
	  return container.getText(lang);
	 }

}
