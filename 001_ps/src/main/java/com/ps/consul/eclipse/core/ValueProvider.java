/*
 * Default value provider: it renders any object through toString, gives an empty string for null,
 * and names itself by the descriptor "Default", which also serves as its label and toString.
 * Equality and hashing both use that descriptor.
 */
package com.ps.consul.eclipse.core;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

public class ValueProvider implements IValueProvider, IAdaptable {

	protected final static String EMPTY = ""; //$NON-NLS-1$

	
	public String toString() {
		return getAttributeDescriptor();
	}
	
	/**
	 * Any IValueProvider with an equal descriptor counts as equal, even one of another class.
	 */
	public boolean equals(Object o) {
		//if interface match then use descriptor equals method
		if (o instanceof IValueProvider && ((IValueProvider) o).getAttributeDescriptor().equals(getAttributeDescriptor())) {
			return true;
		}
		return false;
	}
	
	/**
	 * Hashing the descriptor keeps hashCode consistent with equals.
	 */
	public int hashCode() {
		return getAttributeDescriptor().hashCode();
	}
	
	public String getValue(Object el) {
		String result = null;
		if (el != null) {
			result = el.toString();
		}
		else {
			result = EMPTY;
		}
		return result;
	}

	public String getAttributeDescriptor() {
		return "Default";
	}

	/**
	 * Adapter lookup goes to the Eclipse platform adapter manager.
	 */
	public Object getAdapter(Class adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

	public int getType() {
		return 12;
	}

	public String getLabel() {
		return getAttributeDescriptor();
	}

}
