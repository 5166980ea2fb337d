/*
 * Adds description and text lookups to the generated property class. Each call builds a new
 * MimeDescContainer over the current description list, so results always match that list's present
 * contents.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.internal.model.gen.BaseProperty;
import com.ps.consul.eclipse.core.model.IPVProperty;

public abstract class InternalProperty extends BaseProperty implements IPVProperty {
	
	public String getDesc(String language, String mimetype) {
		return new MimeDescContainer(getDescList()).get(language, mimetype);
	}
	
	public String getText() {
		return (new MimeDescContainer(getDescList())).getText();
	}
	
	public String getText(String language) {
		return (new MimeDescContainer(getDescList())).getText(language);
	}
}
