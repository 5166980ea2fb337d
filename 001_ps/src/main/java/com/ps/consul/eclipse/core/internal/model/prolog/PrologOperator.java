/*
 * A leaf node holding an operation label and one string value, as built by the parser for a call
 * with one argument. Most LeafDecide methods return fixed answers or do nothing, and match always
 * returns false. Equality and copying use only the label and the value.
 */
package com.ps.consul.eclipse.core.internal.model.prolog;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.filter.IDecide;
import com.ps.consul.eclipse.core.filter.LeafDecide;

public class PrologOperator implements LeafDecide {
	
	private String m_Operator = null;
	private String m_Value = null;

	public String getValue() {
		return m_Value;
	}

	public PrologOperator(String operator) {
		m_Operator = operator;		
	}
	
	public void setValue(String value) {
		m_Value = value;
	}
	
	public boolean getCaseSensitive() {
		return false;
	}

	public void setCaseSensitive(boolean sensitive) {
	}
	
	public void setValueProvider(IValueProvider prov) {
	}

	public IValueProvider getValueProvider() {
		return null;
	}


	public boolean requiresValue() {
		return true;
	}

	public boolean distinguishsCase() {
		return true;
	}
	
	@Override
	public String toString() {
		return getLabel() + (getValue() == null ? "" : "('" + getValue() + "')"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}


	public boolean requiresElementValue() {
		return true;
	}

	/**
	 * Equal when the other node is a PrologOperator with the same label and both values are null
	 * or equal; since the parser stores first spellings, "has_feature('x')" and "hasFeature('x')"
	 * compare equal.
	 */
	public boolean equalsDecide(IDecide decide) {
		boolean result = false;
		if (decide instanceof PrologOperator) {
			PrologOperator other = (PrologOperator) decide;
			result = (other.getValue() == null && getValue() == null) || (other.getValue() != null && getValue() != null && other.getValue().equals(getValue())); 
			result = result && other.getLabel().equals(getLabel());
		}
		return result;
	}

	/**
	 * The copy is always a plain PrologOperator with the same label and value.
	 */
	public LeafDecide createCopy() {
		PrologOperator  copy =  new PrologOperator(getLabel());
		copy.setValue(getValue());
		return copy;
	}

	public String getLabel() {
		return m_Operator;
	}
	
	public int getWeight() {
		return 0;
	}

	public boolean match(Object object) {
		return false;
	}

	public boolean requiresValueProvider() {
		return false;
	}

	public void init(Object element) {
	}

}
