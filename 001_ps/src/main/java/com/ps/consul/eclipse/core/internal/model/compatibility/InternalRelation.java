/*
 * Adds klass and description lookups to the generated relation class; each text call wraps the
 * current description list in a new MimeDescContainer.
 */
package com.ps.consul.eclipse.core.internal.model.compatibility;

import com.ps.consul.eclipse.core.internal.model.gen.BaseRelation;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;

public abstract class InternalRelation extends BaseRelation implements IPVRelation  {
	public String getKlass() {
		// The klass is read from the enclosing container cast to IPVRelations; a relation with no
		// parent container reports an empty klass.
		return (getParentContainer() != null) ? ((IPVRelations) getParentContainer()).getKlass() : ""; //$NON-NLS-1$
	}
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
