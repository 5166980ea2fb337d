package com.ps.consul.eclipse.core.internal.model.prolog;

import com.ps.consul.eclipse.core.filter.MultiValuedLeafDecide;

public class MultiPrologOperator extends PrologOperator implements MultiValuedLeafDecide {

    String[] m_Values = null;

    public MultiPrologOperator(final String operator) {
        super(operator);

    }

    public void setValues(final String[] values) {
        m_Values = values;
    }

    public String[] getValues() {
        return m_Values;
    }

    @Override
    public void setValue(final String value) {
        // Replaces all values with one, so getValue returns it.
        m_Values = new String[] { value };
    }

    @Override
    public String getValue() {
        String result = null;
        // Null when no values were set or the array is empty.
        if (m_Values != null && m_Values.length > 0) {
            result = m_Values[0];
        }
        return result;
    }
}
