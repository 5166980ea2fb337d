/*
 * Compares a value taken from each object by an IValueProvider against a fixed reference value
 * with <, >, <= or >=. setValue decides once whether the reference parses as a double, and match
 * then compares either numerically or as strings. setOperator installs an anonymous ValueOperator
 * that reads the current reference fields at call time. Case-insensitive string mode lowercases
 * both the stored reference and each candidate. A value provider must be set before match is
 * called.
 */
package com.ps.consul.eclipse.core.filter;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.Messages;

public class CompareDecide
	implements LeafDecide {

	public static final int LESS = 0;
	public static final int GREATER = 1;
	public static final int LESS_EQUAL = 2;
	public static final int GREATER_EQUAL = 3;

	public static final String LESS_LABEL = "<";
	public static final String GREATER_LABEL = ">";
	public static final String LESS_EQUAL_LABEL = "<=";
	public static final String GREATER_EQUAL_LABEL = ">=";

	private int m_Operator = LESS;
	private String m_Value = null;
	private boolean m_CaseSensitive = false;

	private IValueProvider m_Prov = null;

	/**
	 * These three fields are derived from m_Value by setValue: the numeric form, the string form
	 * (lowercased only when the comparison ignores case), and the flag that picks between them in
	 * match.
	 */
	private double m_DoubleValue = 0.0;
	private String m_StringValue = null;
	private boolean isDoubleValue = false;

	/**
	 * Each implementation fixes one operator. Both overloads read m_DoubleValue, m_StringValue and
	 * m_CaseSensitive when they are called, so later setValue or setCaseSensitive calls take
	 * effect without rebuilding the operator.
	 */
	private interface ValueOperator {
		public boolean apply(double value);

		public boolean apply(String value);
	}

	private ValueOperator m_ValueOperator = null;

	/**
	 * setCaseSensitive recomputes m_StringValue from m_Value, so the state ends up consistent
	 * whichever of the two setters runs last.
	 */
	protected CompareDecide() {
		setValue("");
		setOperator(GREATER);
		setCaseSensitive(true);
	}

	protected CompareDecide(String value, int operator, boolean caseSensitive) {
		setValue(value);
		setOperator(operator);
		setCaseSensitive(caseSensitive);
	}

	public String toString() {
		return getLabel();
	}

	protected static String getLabel(int op) {
		String result = null;
		switch (op) {
			case LESS:
				result = LESS_LABEL;
				break;
			case GREATER:
				result = GREATER_LABEL;
				break;
			case LESS_EQUAL:
				result = LESS_EQUAL_LABEL;
				break;
			case GREATER_EQUAL:
				result = GREATER_EQUAL_LABEL;
				break;
			// Any code outside the four constants gets the Messages text instead of an operator
			// symbol.
			default:
				result = Messages.CompareDecide_5;
				break;
		}
		return result;
	}

	/**
	 * A reference such as "10" or "-2.5e3" puts match into numeric mode, while "abc" fails
	 * parseDouble and selects string mode. A parse failure only clears isDoubleValue.
	 */
	public void setValue(String value) {
		m_Value = value;
		m_StringValue = value;
		if (!m_CaseSensitive) {
			m_StringValue = m_Value.toLowerCase();
		}
		isDoubleValue = true;
		try {
			m_DoubleValue = Double.parseDouble(m_Value);
		} catch (Exception e) {
			isDoubleValue = false;
		}
	}

	public String getValue() {
		return m_Value;
	}

	public void setCaseSensitive(boolean sensitive) {
		m_CaseSensitive = sensitive;
		if (!sensitive)
			m_StringValue = m_Value.toLowerCase();
		else
			m_StringValue = m_Value;
	}

	public boolean getCaseSensitive() {
		return m_CaseSensitive;
	}

	public String getLabel() {
		return getLabel(m_Operator);
	}

	/**
	 * Copies this state into another instance; setValue reads the case flag that setCaseSensitive
	 * has just copied, so the copy's string form is lowercased exactly when the source's is.
	 */
	protected void applyValues(CompareDecide decide) {
		decide.setCaseSensitive(getCaseSensitive());
		decide.setOperator(getOperator());
		decide.setValue(getValue());
		decide.setValueProvider(getValueProvider());
	}

	public LeafDecide createCopy() {
		CompareDecide d = new CompareDecide();
		applyValues(d);
		return d;
	}

	/**
	 * A code other than the four constants is stored in m_Operator but leaves m_ValueOperator as
	 * it was.
	 */
	protected void setOperator(int operation) {
		m_Operator = operation;
		switch (operation) {
			case LESS:
				m_ValueOperator = new ValueOperator() {
					public boolean apply(double value) {
						if (value < m_DoubleValue)
							return true;
						return false;
					}

					public boolean apply(String value) {
						if (!m_CaseSensitive) {
							value = value.toLowerCase();
						}
						// Example, case-insensitive with reference "Abc": the candidate "ABD"
						// becomes "abd", and compareTo("abc") is positive, so LESS gives false.
						int v = value.compareTo(m_StringValue);
						if (v < 0) {
							return true;
						} else
							return false;
					}
				};
				break;
			case GREATER:
				m_ValueOperator = new ValueOperator() {
					public boolean apply(double value) {
						if (value > m_DoubleValue)
							return true;
						return false;
					}

					public boolean apply(String value) {
						if (!m_CaseSensitive) {
							value = value.toLowerCase();
						}
						int v = value.compareTo(m_StringValue);
						if (v > 0) {
							return true;
						} else
							return false;
					}
				};
				break;
			case LESS_EQUAL:
				m_ValueOperator = new ValueOperator() {
					public boolean apply(double value) {
						if (value <= m_DoubleValue)
							return true;
						return false;
					}

					public boolean apply(String value) {
						if (!m_CaseSensitive) {
							value = value.toLowerCase();
						}
						int v = value.compareTo(m_StringValue);
						if (v <= 0) {
							return true;
						} else
							return false;
					}
				};
				break;
			case GREATER_EQUAL:
				m_ValueOperator = new ValueOperator() {
					public boolean apply(double value) {
						if (value >= m_DoubleValue)
							return true;
						return false;
					}

					public boolean apply(String value) {
						if (!m_CaseSensitive) {
							value = value.toLowerCase();
						}
						int v = value.compareTo(m_StringValue);
						if (v >= 0) {
							return true;
						} else
							return false;
					}
				};
				break;
		}
	}

	protected int getOperator() {
		return m_Operator;
	}

	/**
	 * Fixed weight that ListDecide uses to order sibling children and to add into list weights.
	 */
	public int getWeight() {
		return 10;
	}

	/**
	 * In numeric mode a candidate that does not parse as a double never matches, whatever the
	 * operator; with reference "10", the candidate "n/a" gives false.
	 */
	private boolean matchDouble(String val) {
		double fVal = 0.0;
		try {
			fVal = Double.parseDouble(val);
		} catch (Exception e) {
			return false;
		}
		return m_ValueOperator.apply(fVal);
	}

	private boolean matchString(String value) {
		return m_ValueOperator.apply(value);
	}

	/**
	 * A null provider result is treated as the empty string, which fails parsing in numeric mode
	 * and so gives false. Example: reference "10" with GREATER and candidate "12.5" gives 12.5 >
	 * 10, which is true.
	 */
	public boolean match(Object o) {
		String s = m_Prov.getValue(o);
		if (s == null)
			s = "";
		boolean result = true;
		if (isDoubleValue) {
			result = matchDouble(s);
		} else
			result = matchString(s);
		return result;
	}

	public void setValueProvider(IValueProvider prov) {
		m_Prov = prov;
	}

	public IValueProvider getValueProvider() {
		return m_Prov;
	}

	public boolean requiresValue() {
		return true;
	}

	public boolean distinguishsCase() {
		return true;
	}

	/**
	 * Compares the raw m_Value, not its numeric or lowercased form, so references "10" and "10.0"
	 * count as different even though they compare alike numerically.
	 */
	public boolean equalsDecide(IDecide decide) {
		boolean result = false;
		if (decide instanceof CompareDecide) {
			CompareDecide d = (CompareDecide) decide;
			result = getValueProvider().equals(d.getValueProvider());
			result = result && getOperator() == d.getOperator();
			result = result && getValue().equals(d.getValue());
			result = result && getCaseSensitive() == d.getCaseSensitive();
			result = result && d.getLabel().equals(getLabel());
			result =
				result
					&& d.distinguishsCase() == this.distinguishsCase();
			result =
				result
					&& d.requiresValue() == this.requiresValue();
		}
		return result;
	}

	public void init(Object o) {
	}

	/**
	 * @see com.ps.consul.eclipse.core.filter.LeafDecide#requiresElementValue()
	 */
	public boolean requiresElementValue() {
		return false;
	}

	/**
	 * @see com.ps.consul.eclipse.core.filter.LeafDecide#requiresValueProvider()
	 */
	public boolean requiresValueProvider() {
		return true;
	}
}
