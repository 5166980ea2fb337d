/*
 * Base for decides that look up how an element is selected in a variant model set through
 * initVariantModel. getVariantElement returns null unless the element, its model container and the
 * model are all present. getSelectionType then treats a missing selection as the type
 * "ps:unselected", and getSelector returns null for it.
 */
package com.ps.consul.eclipse.core.filter;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.IPVVariantModel;

public abstract class VariantElementDecide
	implements IDecide {

	private IPVVariantModel m_Model = null;

	public void initVariantModel(IPVVariantModel model) {
		m_Model = model;
	}

	protected IPVVariantModel getVariantModel() {
		return m_Model;
	}

	protected IPVVariantElement getVariantElement(IPVElement el) {
		IPVVariantElement result = null;
		if (el != null && el.getModelContainer() != null && m_Model != null) {
			result = m_Model.getSelectionOfReference(el);
		}
		return result;
	}

	protected boolean getSelectionType(IPVElement el, String type) {
		boolean result = false;
		IPVVariantElement e = getVariantElement(el);
		// && binds tighter than ||, so this reads as: a selection of that type exists, or
		// "ps:unselected" is asked for and there is no selection.
		result =
			(e != null && e.getType().equals(type)
				|| type.equals("ps:unselected") && e == null); //$NON-NLS-1$
		return result;
	}

	protected String getSelector(IPVElement el) {
		IPVVariantElement e = getVariantElement(el);
		return e == null ? null : e.getSelector();
	}
}
