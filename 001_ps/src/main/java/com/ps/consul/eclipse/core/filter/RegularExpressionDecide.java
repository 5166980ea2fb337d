/*
 * Matches a string taken from each object by an IValueProvider against a java.util.regex Pattern
 * built from a value, an operator and a case flag. CONTAINS, STARTS_WITH, ENDS_WITH and MATCHES
 * treat the value as wildcard text in which only * and ? are special, escape the other
 * metacharacters and pad the result with .* where needed. REGULAR and any other code use the value
 * as a raw expression. Every setter and both constructors recompile through define, so m_Pattern
 * follows the current three fields.
 */
package com.ps.consul.eclipse.core.filter;

import com.ps.consul.eclipse.core.IValueProvider;
import com.ps.consul.eclipse.core.Messages;

import java.util.regex.Pattern;

public class RegularExpressionDecide implements LeafDecide {

	public static final int REGULAR = -1;
	public static final int CONTAINS = 0;
	public static final int STARTS_WITH = 1;
	public static final int ENDS_WITH = 2;
	public static final int MATCHES = 3;

	public static final String CONTAINS_LABEL = Messages.RegularExpressionDecide_0;
	public static final String REGULAR_LABEL = Messages.RegularExpressionDecide_1;
	public static final String STARTS_WITH_LABEL = Messages.RegularExpressionDecide_2;
	public static final String ENDS_WITH_LABEL = Messages.RegularExpressionDecide_3;
	public static final String MATCH_WILDCARD_LABEL = Messages.RegularExpressionDecide_4;

	private String m_Value = "";
	private int m_Operator = CONTAINS;

	private boolean m_CaseSensitive = false;
	private IValueProvider m_Prov = null;

	/**
	 * Compiled form of the current settings; it stays null only while nothing has been compiled,
	 * and then match accepts every value.
	 */
	Pattern m_Pattern = null;

	/**
	 * Backslashes are escaped first, so the backslashes that the later replacements insert are not
	 * doubled again. Then $ . ^ [ ] ( ) { } + | each get a backslash, * becomes .*, surrounding
	 * whitespace is trimmed and each ? becomes a single dot. Example: " a.b*c? " becomes a\.b.*c.
	 */
	public static String getRegExFromWildCards(String value) {
		String v2 = value.replaceAll("\\\\", "\\\\\\\\"); //$NON-NLS-1$ //$NON-NLS-2$
		v2 = v2.replaceAll("\\$", "\\\\\\$"); //$NON-NLS-1$ //$NON-NLS-2$
		v2 = v2.replaceAll("\\.", "\\\\."); //$NON-NLS-1$ //$NON-NLS-2$
		v2 = v2.replaceAll("\\^", "\\\\^"); //$NON-NLS-1$ //$NON-NLS-2$
		v2 = v2.replaceAll("\\[", "\\\\["); //$NON-NLS-1$ //$NON-NLS-2$
		v2 = v2.replaceAll("\\]", "\\\\]"); //$NON-NLS-1$ //$NON-NLS-2$
		v2 = v2.replaceAll("\\(", "\\\\("); //$NON-NLS-1$ //$NON-NLS-2$
		v2 = v2.replaceAll("\\)", "\\\\)"); //$NON-NLS-1$ //$NON-NLS-2$
		v2 = v2.replaceAll("\\{", "\\\\{"); //$NON-NLS-1$ //$NON-NLS-2$
		v2 = v2.replaceAll("\\}", "\\\\}"); //$NON-NLS-1$ //$NON-NLS-2$
		v2 = v2.replaceAll("\\+", "\\\\+"); //$NON-NLS-1$ //$NON-NLS-2$
		v2 = v2.replaceAll("\\|", "\\\\|"); //$NON-NLS-1$ //$NON-NLS-2$

		v2 = v2.replaceAll("\\*", ".*"); //$NON-NLS-1$ //$NON-NLS-2$
		String token = v2.trim();
		token = token.replace('?', '.');
		return token;
	}
	public String toString() {
		return getLabel();
	}
	/**
	 * Case-insensitive compilation uses Pattern.CASE_INSENSITIVE alone, which folds only US-ASCII
	 * letters. An invalid REGULAR expression makes compile throw PatternSyntaxException out of
	 * whichever setter triggered it.
	 */
	protected void defineFilter(String regex, boolean case_sensitive) {
		if (case_sensitive) {
			m_Pattern = Pattern.compile(regex);
		} else {
			m_Pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		}
	}
	public int getWeight() {
		return 10;
	}
	public void setValue(String val) {
		m_Value = val;
		define();
	}

	public String getValue() {
		return m_Value;
	}

	protected void setOperator(int operator) {
		m_Operator = operator;
		define();
	}

	protected int getOperator() {
		return m_Operator;
	}

	public String getLabel() {
		return RegularExpressionDecide.getLabel(m_Operator);
	}
	protected static String getLabel(int operator) {
		String result = null;
		switch (operator) {
			case REGULAR :
				result = REGULAR_LABEL;
				break;
			case CONTAINS :
				result = CONTAINS_LABEL;
				break;
			case STARTS_WITH :
				result = STARTS_WITH_LABEL;
				break;
			case ENDS_WITH :
				result = ENDS_WITH_LABEL;
				break;
			case MATCHES :
				result = MATCH_WILDCARD_LABEL;
				break;
			default :
				result = Messages.RegularExpressionDecide_28;
				break;
		}
		return result;
	}

	public boolean getCaseSensitive() {
		return m_CaseSensitive;
	}

	public void setCaseSensitive(boolean sensitive) {
		m_CaseSensitive = sensitive;
		define();
	}
	private void define() {
		defineFilter(m_Value, m_CaseSensitive, m_Operator);
	}
	/**
	 * Matching requires the whole input, so "contains" pads both sides: "foo" becomes .*foo.* and
	 * matches "xfooy".
	 */
	protected static String regExForContains(String value) {
		String token = RegularExpressionDecide.getRegExFromWildCards(value);
		return ".*" + token + ".*"; //$NON-NLS-1$ //$NON-NLS-2$
	}
	/**
	 * "ab" becomes ab.*, which matches "abc" but not "cab".
	 */
	protected static String regExForStartsWith(String value) {
		String token = RegularExpressionDecide.getRegExFromWildCards(value);
		return token + ".*"; //$NON-NLS-1$
	}
	/**
	 * "ab" becomes .*ab, which matches "cab" but not "abc".
	 */
	protected static String regExForEndsWith(String value) {
		String token = RegularExpressionDecide.getRegExFromWildCards(value);
		return ".*" + token; //$NON-NLS-1$
	}
	/**
	 * No padding is added, so the wildcard text must cover the entire value: "a*" matches "abc"
	 * but not "xabc".
	 */
	protected static String regExForWildCard(String value) {
		return RegularExpressionDecide.getRegExFromWildCards(value);
	}
	protected RegularExpressionDecide() {
		define();
	}
	/**
	 * The fields are assigned directly and compiled once, so no intermediate mix of the new value
	 * with the old operator or case flag gets compiled.
	 */
	protected RegularExpressionDecide(
		String value,
		boolean caseSensitive,
		int regular) {
		m_Value = value;
		m_CaseSensitive = caseSensitive;
		m_Operator = regular;
		define();
	}
	/**
	 * REGULAR and unknown codes pass the value through unchanged. Only those paths can still carry
	 * a null value here, and then the previous m_Pattern is kept.
	 */
	protected void defineFilter(
		String value,
		boolean caseSensitive,
		int regular) {
		if (regular == CONTAINS) {
			value = RegularExpressionDecide.regExForContains(value);
		} else if (regular == STARTS_WITH) {
			value = RegularExpressionDecide.regExForStartsWith(value);
		} else if (regular == ENDS_WITH) {
			value = RegularExpressionDecide.regExForEndsWith(value);
		} else if (regular == MATCHES) {
			value = RegularExpressionDecide.regExForWildCard(value);
		}
		if (value != null) {
			defineFilter(value, caseSensitive);
		}
	}
	public boolean requiresValue() {
		return true;
	}
	public void setValueProvider(IValueProvider prov) {
		m_Prov = prov;
	}
	public IValueProvider getValueProvider() {
		return m_Prov;
	}
	public boolean distinguishsCase() {
		return true;
	}
	/**
	 * Compares the raw value string together with the provider, operator and case flag, not the
	 * compiled patterns.
	 */
	public boolean equalsDecide(IDecide decide) {
		boolean result = false;
		if (decide instanceof RegularExpressionDecide) {
			RegularExpressionDecide d = (RegularExpressionDecide) decide;
			result = this.getValueProvider().equals(d.getValueProvider());
			result = result && this.getOperator() == d.getOperator();
			result = result && this.getValue().equals(d.getValue());
			result =
				result && this.getCaseSensitive() == d.getCaseSensitive();
			result = result && d.getLabel().equals(this.getLabel());
			result =
				result && d.distinguishsCase() == this.distinguishsCase();
			result =
				result && d.requiresValue() == this.requiresValue();
		}
		return result;
	}
	/**
	 * Each setter recompiles the copy; after setValue runs last, the copy's pattern matches the
	 * copied settings.
	 */
	protected void applyValues(RegularExpressionDecide decide) {
		decide.setCaseSensitive(this.getCaseSensitive());
		decide.setOperator(this.getOperator());
		decide.setValue(this.getValue());
		decide.setValueProvider(this.getValueProvider());
	}
	public LeafDecide createCopy() {
		RegularExpressionDecide d = new RegularExpressionDecide();
		applyValues(d);
		return d;
	}
	/**
	 * A null provider value is checked as the empty string. The default settings compile .*.*,
	 * which accepts every string.
	 */
	public boolean match(Object o) {
		String v = m_Prov.getValue(o);
		if (v == null)
			v = ""; //$NON-NLS-1$
		if (m_Pattern != null && !m_Pattern.matcher(v).matches()) {
			return false;
		}
		return true;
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
