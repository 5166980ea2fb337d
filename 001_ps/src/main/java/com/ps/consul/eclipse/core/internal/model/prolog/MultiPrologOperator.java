/*
 * A Prolog operator leaf that holds several argument values instead of one. The parent's
 * single-value accessors work on this array: setValue replaces the whole array with one element,
 * and getValue reads element zero. Copying and equality use the full array.
 */
package com.ps.consul.eclipse.core.internal.model.prolog;

import com.ps.consul.eclipse.core.filter.IDecide;
import com.ps.consul.eclipse.core.filter.LeafDecide;
import com.ps.consul.eclipse.core.filter.MultiValuedLeafDecide;

import java.util.Arrays;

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
        // Drops any earlier values, so getValues afterwards returns a one-element array.
        m_Values = new String[] { value };
    }

    /**
     * The copy carries the label and all values.
     */
    @Override
    public LeafDecide createCopy() {
        final MultiPrologOperator copy = new MultiPrologOperator(getLabel());
        copy.setValues(m_Values == null ? null : m_Values.clone());
        return copy;
    }

    /**
     * Equal label and the same values in the same order.
     */
    @Override
    public boolean equalsDecide(final IDecide decide) {
        // A plain PrologOperator with value "a" compares as ["a"], and one with a null value
        // compares as null, which Arrays.equals matches only against a null array.
        final String[] values = (decide instanceof MultiPrologOperator) ? ((MultiPrologOperator)decide).getValues()
            : (decide instanceof PrologOperator && ((PrologOperator)decide).getValue() != null)
                ? new String[] { ((PrologOperator)decide).getValue() } : null;
        return super.equalsDecide(decide) && Arrays.equals(m_Values, values);
    }

    @Override
    public String getValue() {
        String result = null;
        // A null or empty array yields null.
        if (m_Values != null && m_Values.length > 0) {
            result = m_Values[0];
        }
        return result;
    }
}
