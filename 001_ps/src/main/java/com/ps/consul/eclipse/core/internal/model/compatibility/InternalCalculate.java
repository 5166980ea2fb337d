/*
 * Adds description and text lookups to the generated calculation class. Each call wraps the
 * current description list in a new MimeDescContainer, so nothing is kept between calls and later
 * list changes always show up.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.internal.model.gen.BaseCalculate;
import com.ps.consul.eclipse.core.model.IPVCalculate;

public abstract class InternalCalculate extends BaseCalculate implements IPVCalculate {

	public String getDesc(String lang, String mimetype) {
		return new MimeDescContainer(getDescList()).get(lang, mimetype);
	}

	public String getText() {
		return new MimeDescContainer(getDescList()).getText();
	}

	public String getText(String lang) {
		return new MimeDescContainer(getDescList()).getText(lang);
	}
	
	

}
