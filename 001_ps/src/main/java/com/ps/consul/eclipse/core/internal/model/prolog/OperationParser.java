/*
 * Turns text such as "has('a') and not (has('b') or has('c'))" into a tree of IDecide nodes, and
 * writes such trees back as text. parse trims the text and tries four readings in order, recursing
 * on every piece: a split at a top-level binary operator (loosest first: or, and, equiv, xor,
 * implies, then comparison symbols), a leading not, one enclosing bracket pair, and finally a
 * function call. When asked, pullUp then merges nested nodes of the same type into their parent.
 * getExpression walks a tree the other way, writing first spellings and adding brackets wherever
 * the parser would otherwise split the text differently. The two flags change how function
 * arguments are read and must be set before parse.
 */
package com.ps.consul.eclipse.core.internal.model.prolog;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.filter.AndDecide;
import com.ps.consul.eclipse.core.filter.BinaryDecide;
import com.ps.consul.eclipse.core.filter.EquivDecide;
import com.ps.consul.eclipse.core.filter.IDecide;
import com.ps.consul.eclipse.core.filter.ImpliesDecide;
import com.ps.consul.eclipse.core.filter.LeafDecide;
import com.ps.consul.eclipse.core.filter.ListDecide;
import com.ps.consul.eclipse.core.filter.NotDecide;
import com.ps.consul.eclipse.core.filter.OrDecide;
import com.ps.consul.eclipse.core.filter.XorDecide;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Vector;

public class OperationParser {

	/**
	 * One operator as its spellings, with a parallel flag per spelling saying whether it must be
	 * set off by whitespace or a bracket; the first spelling is the label used when writing text.
	 */
	private static class Operator {

		private String[] m_Items;
		private boolean[] m_NeedsSpace;

		public Operator(String[] items, boolean[] needsSpace) {
			m_Items = items;
			m_NeedsSpace = needsSpace;
		}
		
		public String getItem(int idx) {
			return m_Items[idx];
		}
		
		public String[] getItems() {
			return m_Items; 
		}

		public boolean needsSpace(int idx) {
			return m_NeedsSpace[idx];
		}

		public int length() {
			return m_Items.length;
		}
		
		public String getLabel() {
			return m_Items[0];
		}
		
	}

	/**
	 * Both flags start true; the static parseExpression methods build a new parser each time and
	 * never change them.
	 */
	private boolean m_AllowMultipleValues = true;
	private boolean m_StripQuotes = true;
	
	/**
	 * Words need whitespace or a bracket on each side so that a name containing them, such as
	 * "candy", is not split; the comma needs none.
	 */
	private final static Operator AND = new Operator(new String[] { "and",
			"," }, new boolean[] { true, false });
	private final static Operator XOR = new Operator(new String[] { "xor" }, new boolean[] { true });
	private final static Operator EQUIV = new Operator(new String[] { "equiv" }, new boolean[] { true });
	private final static Operator OR = new Operator(new String[] { "or",
			";" }, new boolean[] { true, false });
	private final static Operator NOT = new Operator(new String[] { "not",
			"!" }, new boolean[] { true, false });
	private final static Operator IMPLIES = new Operator(new String[] { "implies" }, new boolean[] { true });
	/**
	 * Comparison symbols become one BinaryDecide named by the symbol matched. The items are tried
	 * in this order at each position, so "\\=" comes before "=", which it ends with.
	 */
	private final static Operator GENERAL_BINARY = new Operator(new String[] { "\\=", "=", "<", ">" }, new boolean[] { false, false, false, false });
	/**
	 * Splits function arguments; it is matched without the context checks that operators get.
	 */
	private final static Operator PARAMETER_SEPARATOR = new Operator(new String[] { "," }, new boolean[] { false });
	
	private final static Operator[] UNARY = new Operator[] { NOT };
	/**
	 * Ordered from tightest to loosest binding. Parsing tries the last entry first, so "a or b and
	 * c" splits at or into a and "b and c"; when writing, a lower index means stronger.
	 */
	private final static Operator[] BINARY = new Operator[] { GENERAL_BINARY, IMPLIES, XOR, EQUIV, AND, OR };
	/**
	 * Implication is not associative and a negation of a negation cancels out, so nested implies
	 * and not nodes are never flattened.
	 */
	private final static String[][] NONE_PULL_UP = new String[][] { IMPLIES.getItems(), NOT.getItems() };

	public static final char IN_LEVEL = '(';
	public static final char OUT_LEVEL = ')';
	public static final char PARAM_IN = '[';
	public static final char PARAM_OUT = ']';

	public static final char QUOTE = '\'';
	public static final char WHITE_SPACE = ' ';
	public static final char LINE_BREAK = '\r';
	public static final char NEW_LINE = '\n';

	
	/**
	 * Builds the error text as the message, a blank line and the expression broken into lines of
	 * about 40 characters; idx becomes the error offset.
	 */
	private ParseException createException(String message, String expression, int idx) {
		StringBuffer res = new StringBuffer();
		res.append(message);
		res.append("\n \n"); //$NON-NLS-1$
		StringBuffer exp = new StringBuffer(expression);
		int length = 40;
		for (int i = length; i < exp.length(); i += length) {
			exp.insert(i, "\n"); //$NON-NLS-1$
		}
		res.append(exp.toString());
		ParseException result = new ParseException(res.toString(), idx);
		return result;
	}
	
	/**
	 * Checks that a match at operIndex is a real operator. A binary one needs text on both sides;
	 * a unary one, matched at the start, needs text after it. When the spelling needs space, the
	 * char before must be whitespace or ')' and the char after must be whitespace or '('. E.g. "a
	 * and(b)" passes at index 2, while "nota" fails for not because 'a' follows, so it is read as
	 * a name instead.
	 */
	private boolean checkCorrectOperator(String expression, int operIndex, String operator,
			boolean needsSpace, boolean unary) {
		boolean result = ((operIndex > 0) || unary);
		if (result) {
			if (!unary) {
				result = ((expression.length() - operIndex - operator.length()) > 0);
			} else result = expression.length() > operator.length();
		}
		if (result) {
			char preChar, posChar;
			if (!unary) {
				preChar = expression.charAt(operIndex - 1);
				posChar = expression
						.charAt(operIndex + operator.length());
				result = (!needsSpace) || (preChar == OUT_LEVEL) || whiteSpace(preChar);
				result = result && ((!needsSpace) || (posChar == IN_LEVEL) || whiteSpace(posChar));
			} else {
				posChar = expression
						.charAt( operator.length());
				result = (!needsSpace) || (posChar == IN_LEVEL) || whiteSpace(posChar);
			}
		}
		return result;
	}
	
	/**
	 * Only space, '\n' and '\r' count; a tab does not.
	 */
	private boolean whiteSpace(char c) {
		if ((c == WHITE_SPACE) || (c == NEW_LINE) || (c == LINE_BREAK)) return true;
		else return false;
	}
	
	/**
	 * The pieces in order and the last operator spelling matched, which stays null when no split
	 * happened.
	 */
	static class SplitRes {
		public String[] m_Items = null;
		public String m_Operator = null;
	}
	
	/**
	 * Scans left to right counting round brackets and cuts wherever a spelling of the operator
	 * ends at depth zero, so "(a or b) or c" is cut only once. A ')' without a match throws at
	 * once, and an unclosed '(' throws at the end. With no cut the result holds the whole text as
	 * one item, which callers take to mean the operator is absent.
	 */
	private SplitRes splitTopLevel(String expression, Operator operator, boolean ignoreContext) throws ParseException {
		SplitRes res = new SplitRes();
		Vector<String> result = new Vector<String>();
		int level = 0;
		int lastIndex = 0;
		for (int i = 0; i < expression.length(); i++) {
			if (expression.charAt(i) == IN_LEVEL) level++;
			if (expression.charAt(i) == OUT_LEVEL) level--;
			if (level < 0) throw createException(Messages.OperationParser_16, expression, i);
			boolean found = false;
			for (int o = 0; (!found) && (o < operator.length()); o++) {
				// The test looks only at text since the last cut, so a spelling is found the
				// moment its last char is read; spellings are tried in their listed order.
				if ((level == 0) && (expression.substring(lastIndex, i + 1).endsWith(operator.getItem(o)))) {
					// With ignoreContext no neighbour is checked, so an argument list starting
					// with a comma yields an empty first item.
					if (ignoreContext || checkCorrectOperator(expression, i + 1 - operator.getItem(o).length(), operator.getItem(o), operator.needsSpace(o), false)) {
						found = true;
						result.add(expression.substring(lastIndex, i + 1 - operator.getItem(o).length()).trim());
						lastIndex = i + 1;
						res.m_Operator = operator.getItem(o);
					}
				}
			}
		}
		if (level > 0) throw createException(Messages.OperationParser_17, expression, expression.length());
		// The last item is not trimmed here; recursive parsing and the function values trim it.
		result.add(expression.substring(lastIndex, expression.length()));
		res.m_Items = result.toArray(new String[result.size()]);
		return res;
	}
	
	/**
	 * Only not has a node type here; any other operator yields null.
	 */
	private ListDecide createDecideForUnaryOperation(Operator operation) {
		ListDecide result = null;
		if (operation == NOT) result = new NotDecide();
		return result;
	}

	/**
	 * For comparisons the matched symbol names the node; an operator not listed gives null.
	 */
	private IDecide createDecideForOperation(Operator operation, String name) {
		IDecide result = null;
		if (operation == XOR) result = new XorDecide(); 
		else if (operation == EQUIV) result = new EquivDecide();
		else if (operation == AND) result = new AndDecide();
		else if (operation == OR) result = new OrDecide();
		else if (operation == IMPLIES) result = new ImpliesDecide();
		else if (operation == GENERAL_BINARY) result = new BinaryDecide(name);

		return result;
	}
	
	/**
	 * Stops at the first operator that splits the text. For list nodes every piece is parsed
	 * recursively, and an empty piece throws naming the operator, e.g. "a,,b" fails for and at its
	 * middle comma. Comparison operands stay as text. Null means no binary operator is present.
	 */
	private IDecide parseBinaryOperations(String expression, boolean anyFunction) throws ParseException {
		IDecide result = null;
		for (int i = BINARY.length - 1; (result == null) && (i >= 0); i--) {
			SplitRes res = splitTopLevel(expression, BINARY[i], false);
			String[] items = res.m_Items;
			if (items.length > 1) {
				result = createDecideForOperation(BINARY[i], res.m_Operator);
				if (result instanceof ListDecide) {
					for (int k = 0; k < items.length; k++) {
						IDecide value = parseExpressionInternal(items[k], anyFunction);
						if (value == null) throw createException(MessageFormat.format(Messages.OperationParser_18, new Object[] { BINARY[i].getItem(0) }), expression, 0);
						((ListDecide)result).addDecide(value);
					}
				} else
					if (result instanceof BinaryDecide) {
						// The operands are values, not parsed further, so they are trimmed here.
						for (int k = 0; k < items.length; k++) items[k] = items[k].trim();
						((BinaryDecide)result).setValues(items);
					}
			}
		}
		return result;
	}
	
	/**
	 * Reached only when no binary operator splits the text, so not binds tighter than every binary
	 * operator: "not a and b" is already split at and. The text after the spelling is parsed as
	 * the single operand, e.g. "!(a)" gives not over a.
	 */
	private IDecide parseUnaryOperations(String expression, boolean anyFunction) throws ParseException {
		ListDecide result = null;
		for (int i = 0; (result == null) && (i < UNARY.length); i++) {
			boolean found = false;
			for (int k = 0; (!found) && (k < UNARY[i].length()); k++) {
				if (expression.startsWith(UNARY[i].getItem(k)) && checkCorrectOperator(expression, 0, UNARY[i].getItem(k), UNARY[i].needsSpace(k), true)) {
					found = true;
					result = createDecideForUnaryOperation(UNARY[i]);
					IDecide value = parseExpressionInternal(expression.substring(UNARY[i].getItem(k).length()), anyFunction);
					result.addDecide(value);
				}
			}
		}
		return result;
	}
	
	/**
	 * Tried after the operator splits because "(a) or (b)" also starts with '(' and ends with ')'
	 * yet is two groups.
	 */
	private IDecide parseBracketedExpression(String expression, boolean anyFunction) throws ParseException {
		IDecide result = null;
		if ((expression.length() > 0) && (expression.charAt(0) == IN_LEVEL) && (expression.charAt(expression.length() - 1) == OUT_LEVEL)) {
			String exp = expression.substring(1, expression.length() - 1);
			result = parseExpressionInternal(exp, anyFunction);
		} 
		return result;
	}
	
	/**
	 * Finds the function name: the text before the first '(' when the text ends with ')' and does
	 * not start with '(', or the whole text when it has no brackets and no whitespace, which is a
	 * call without arguments. Otherwise null. E.g. "has ('x')" gives "has " and "a b" gives null.
	 */
	private String checkAnyFunction(String expression) {
		int lastIndex = expression.length() - 1;
		int openIdx = expression.indexOf(IN_LEVEL);
		int closeIdx = expression.indexOf(OUT_LEVEL);		
		int spaceIdx = expression.indexOf(WHITE_SPACE);				
		int newLineIdx = expression.indexOf(NEW_LINE);				
		int lineBreakIdx = expression.indexOf(LINE_BREAK);				
		String result = null;
		if (expression.charAt(lastIndex) == OUT_LEVEL && openIdx > 0 && openIdx < lastIndex) {
			result = expression.substring(0, openIdx);
		}
		if (result == null && (openIdx == -1) && (closeIdx == -1) && (spaceIdx == -1) && (newLineIdx == -1) && (lineBreakIdx == -1)) result = expression;
		return result;
	}

	/**
	 * Reads the arguments after the name and builds a leaf labelled useOperation. Exactly one
	 * value gives a single-value leaf; any other count, zero included, gives a
	 * MultiPrologOperator, which throws when multiple values are disallowed.
	 */
	private LeafDecide parseArguments(String expression, String operation, String useOperation) throws ParseException {
		LeafDecide result = null;
		if (expression.startsWith(operation)) {
			String[] value = parseFunctionArguments(expression.substring(operation.length()));
			boolean multiple = (value.length != 1);
			result = PrologOperations.createOperator(useOperation, multiple);
			if (multiple && !m_AllowMultipleValues) {
				throw createException(Messages.OperationParser_19, expression, operation.length());
			}
			if (multiple) ((MultiPrologOperator)result).setValues(value);
			else result.setValue(value[0]);
		}
		return result;
	}
	
	/**
	 * A name matching any spelling of a known operation is labelled with the first spelling of its
	 * row, so "has_feature('x')" becomes hasFeature. With anyFunction an unknown name is kept as
	 * its own label; otherwise, or when no name is found, the text throws.
	 */
	private IDecide parseFunction(String expression, boolean anyFunction) throws ParseException {
		LeafDecide result = null;
		String[][] operations = PrologOperations.getOperations();
		String operation = checkAnyFunction(expression);
		if (operation != null) {
			operation = operation.trim();
			for (int i = 0; (result == null) && (i < operations.length); i++) {
				for (int k = 0; (result == null) && (k < operations[i].length); k++) {
					if (operation.equals(operations[i][k])) {
						result = parseArguments(expression, operations[i][k], operations[i][0]);
					}
				}
			}
			if ((result == null) && anyFunction) {
				result = parseArguments(expression, operation, operation);
			}
		}
		if (result == null) {
			throw createException(Messages.OperationParser_20, expression, 0);
		}
		return result;
	}
	
	/**
	 * Takes the text after the name, drops one enclosing pair of round brackets and then an
	 * optional pair of square brackets, and splits at commas outside round brackets. E.g. "(['a',
	 * 'b'])" gives a and b. Text without enclosing brackets throws unless it is empty, which means
	 * a call without arguments.
	 */
	private String[] parseFunctionArguments(String expression) throws ParseException {
		String trimmed = expression.trim();
		String[] res = null;
		if (hasBrackets(trimmed)) {
			trimmed = removeBrackets(trimmed);
			if (hasParaBrackets(trimmed)) trimmed = removeBrackets(trimmed);
			SplitRes spres = splitTopLevel(trimmed, PARAMETER_SEPARATOR, true);
			String[] values = spres.m_Items;
			for (int i = 0; i < values.length;i++) {
				// Each value is trimmed, then its quotes are removed only when both ends carry one.
				values[i] = values[i].trim();
				if (m_StripQuotes && (values[i].length() > 1) && (values[i].charAt(0) == QUOTE) && (values[i].charAt(values[i].length() - 1) == QUOTE)) {
					values[i] = values[i].substring(1, values[i].length() - 1);
				}
			}
			res = values;
		} else {
			if ((expression.length() != 0))
				throw createException(Messages.OperationParser_21, expression, 0);
			else
				res = new String[0];
		}
		return res;
	}
	
	// creates an expression
	
	private String getOperatorExpression(PrologOperator operator) {
		StringBuffer result = new StringBuffer();
		// An operator without a value writes nothing. Several values are written in order.
		if (operator.getValue() != null) {
			String[] values = (operator instanceof MultiPrologOperator) ? ((MultiPrologOperator)operator).getValues()
				: new String[] { operator.getValue() };
			// Values are always quoted and joined by "','", e.g. "hasFeature('a','b')", so quote
			// stripping reads back the same values.
			result.append(operator.getLabel());
			result.append("" + IN_LEVEL + QUOTE); //$NON-NLS-1$
			result.append(String.join("" + QUOTE + PARAMETER_SEPARATOR.getItem(0) + QUOTE, values)); //$NON-NLS-1$
			result.append("" + QUOTE + OUT_LEVEL); //$NON-NLS-1$
		}
		return result.toString();
	}
	
	/**
	 * Null for any other node type and for null.
	 */
	private String getOperatorLabel(ListDecide decide) {
		String result = null;
		if ((decide != null) && (decide instanceof XorDecide)) result = XOR.getLabel();
		if ((decide != null) && (decide instanceof ImpliesDecide)) result = IMPLIES.getLabel();
		if ((decide != null) && (decide instanceof EquivDecide)) result = EQUIV.getLabel();
		if ((decide != null) && (decide instanceof AndDecide)) result = AND.getLabel();
		if ((decide != null) && (decide instanceof OrDecide)) result = OR.getLabel();
		if ((decide != null) && (decide instanceof NotDecide)) result = NOT.getLabel();
		return result;
	}
	
	private boolean isOperation(String operation, Operator list) {
		boolean result = false;
		for (int i = 0; !result && (i < list.length()); result = list.getItem(i).equals(operation), i++);
		return result;
	}
	
	/**
	 * Compares the positions of sop and wop in values; the scan stops at the first entry holding
	 * either one. Positive when sop comes first, negative when wop does, zero when neither occurs,
	 * -1 for equal labels. E.g. in BINARY, sop "and" is found at 4 first, so with wop "or" the
	 * result is 6 - 4 = 2.
	 */
	private int checkStronger(Operator[] values, String sop, String wop) {
		int sidx = values.length, widx = values.length;
		int result = -1;
		if (!sop.equals(wop)) {
			for (int i = 0; (i < values.length) && (sidx == widx); i++) {
				if (isOperation(sop,values[i])) sidx = i;
				if (isOperation(wop,values[i])) widx = i;
			}
			result = widx - sidx;
		}
		return result;
	}
	
	/**
	 * True when sop binds tighter than wop. Unary positions are checked first, so not is stronger
	 * than any binary label; binary positions are compared only when neither label is unary.
	 */
	private boolean determineStrongerOperation(String sop, String wop) {
		int result = checkStronger(UNARY, sop, wop);
		if (result == 0) {
			result = checkStronger(BINARY, sop, wop);
		}
		if (result > 0) return true;
		return false;
	}
	
	/**
	 * Each child after the first gets its own brackets, and the whole gets brackets when the
	 * parent binds tighter. E.g. and over A and or(B, C) writes "A and ((B or (C)))", which parses
	 * back to the same tree because the parser splits the loosest operator first.
	 */
	private String getBinaryExpression(ListDecide parent, ListDecide decide) {
		StringBuffer result = new StringBuffer();
		String ope = getOperatorLabel(decide);
		String pop = getOperatorLabel(parent);
		IDecide[] children = decide.getChildren();
		boolean brackets = (children.length > 1) && (pop != null) && determineStrongerOperation(pop, ope);
		if (brackets) {
			result.append(IN_LEVEL);
		}
		for (int i = 0; i < children.length; i++) {
			if (i > 0) result.append(" " + ope + " " + IN_LEVEL);
			result.append(getExpression(decide, children[i]));
		}
		for (int i = 0; i < (children.length - 1); i++) result.append(OUT_LEVEL);
		if (brackets) {
			result.append(OUT_LEVEL);
		}
		return result.toString();
	}
	
	/**
	 * The operand is always bracketed, e.g. "not(hasFeature('a'))"; a not without children writes
	 * "not()".
	 */
	private String getUnaryExpression(ListDecide decide) {
		String ope = getOperatorLabel(decide);
		IDecide[] children = decide.getChildren();
		return ope + IN_LEVEL + ((children.length > 0) ? getExpression(decide, children[0]) : "") + OUT_LEVEL; //$NON-NLS-1$
	}
	
	private boolean isUnary(ListDecide decide) {
		String ope = getOperatorLabel(decide);
		boolean result = false;
		for (int i = 0; !result && (i < UNARY.length); i++) {
			for (int k = 0; !result && (k < UNARY[i].length()); k++) {
				result = UNARY[i].getItem(k).equals(ope);
			}
		}
		return result;
	}
	
	/**
	 * parent is the enclosing list node, or null at the top, and only affects bracketing; node
	 * types not handled give null.
	 */
	private String getExpression(ListDecide parent, IDecide decide) {
		String result = null;
		if (decide instanceof ListDecide) {
			if (isUnary((ListDecide)decide)) {
				result = getUnaryExpression((ListDecide)decide);
			}
			else result = getBinaryExpression(parent, (ListDecide)decide);
		} else if (decide instanceof BinaryDecide) {
			// A comparison is written as the parser reads it: its operands around its symbol.
			result = String.join(" " + ((BinaryDecide)decide).getLabel() + " ", ((BinaryDecide)decide).getValues());
		} else
			if (decide instanceof PrologOperator) {
				result = getOperatorExpression((PrologOperator)decide);
			}
		return result;
	}
	
	private boolean hasBrackets(String expression) {
		return hasBrackets(expression, IN_LEVEL, OUT_LEVEL);
	}
	
	private boolean hasParaBrackets(String expression) {
		return hasBrackets(expression, PARAM_IN, PARAM_OUT);
	}
	
	/**
	 * True only when the first char is in, the last is out and the first one closes at the last,
	 * counting nesting. E.g. "((a))" gives true, while "(a)(b)" gives false because the first
	 * group closes early.
	 */
	private boolean hasBrackets(String expression, char in, char out) {
		String text = expression;
		boolean eb = (text.length() > 0) && (text.charAt(0) == in) && (text.charAt(text.length() - 1) == out);
		int level = eb?1:0;
		for (int i = 1; (level > 0) && (i < text.length() - 1); i++) {
			char c = text.charAt(i);
			if (c == in) level++;
			else if (c == out) level--;
		}
		if (level > 0) return true;
		return false;
	}
	
	private String removeBrackets(String expression) {
		String text = expression;
		return text.substring(1, text.length() - 1);
	}
	
	/**
	 * Null gives an empty string; enclosing brackets are removed as long as they wrap the whole
	 * text.
	 */
	public String getExpression(IDecide decide) {
		String result = ""; //$NON-NLS-1$
		if (decide != null) {
			result = getExpression(null, decide);
			while (hasBrackets(result)) result = removeBrackets(result);
		}
		return result;
	}
	
	// pull up expressions
	
	private boolean traverseChildren(ListDecide decide) {
		// Merges each child list node of the same type as decide into it, adding that child's
		// children and removing it; true when anything merged. Children added here are checked on
		// the next call.
		boolean result = false;
		String type = decide.getType();
		IDecide[] children = decide.getChildren();
		// Implication and negation children are left in place.
		for (int i = 0; (children.length > 0) && (i < NONE_PULL_UP.length); i++) {
			if (decide.getType().equals(NONE_PULL_UP[i][0])) {
				children = new IDecide[0];
			}
		}
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof ListDecide) {
				ListDecide l = (ListDecide)children[i];
				if (l.getType().equals(type)) {
					result = true;
					IDecide[] childs = l.getChildren();
					for (int k = 0; k < childs.length; k++) decide.addDecide(childs[k]);
					decide.removeDecide(l);
				}
			}
		}
		return result;
	}
	
	/**
	 * Repeats merging until no child of the same type is left, then recurses, so or(a, or(b, or(c,
	 * d))) becomes or(a, b, c, d) after two passes.
	 */
	private void pullUp(IDecide decide) {
		if (decide instanceof ListDecide) {
			ListDecide parent = (ListDecide)decide;
			while (traverseChildren(parent)) ;
			IDecide[] children = parent.getChildren();
			for (int i = 0; i < children.length; i++) pullUp(children[i]);
		}
	}
	
	/**
	 * Empty or whitespace-only text gives null, which parseBinaryOperations rejects as a missing
	 * operand.
	 */
	private IDecide parseExpressionInternal(String expression, boolean anyFunction) throws ParseException {
		expression = expression.trim();
		IDecide result = null;
		if (expression.length() > 0) {
			result = parseBinaryOperations(expression, anyFunction);
			if (result == null) result	= parseUnaryOperations(expression, anyFunction);
			if (result == null) result = parseBracketedExpression(expression, anyFunction);
			if (result == null) result = parseFunction(expression, anyFunction);
		}
		return result;
	}
	
	/**
	 * A null result from empty text is returned as is; pullUp ignores it.
	 */
	public IDecide parse(String expression, boolean pullUp, boolean anyFunction) throws ParseException {
		IDecide result = parseExpressionInternal(expression, anyFunction);
		if (pullUp) pullUp(result);
		return result;
	}

	
	public IDecide parse(String expression, boolean anyFunction) throws ParseException {
		return parse(expression, true, anyFunction);
	}
	
	/**
	 * Merging is on and unknown function names are rejected.
	 */
	public IDecide parse(String expression) throws ParseException {
		return parse(expression, true, false);
	}
	
	public static IDecide parseExpression(String expression, boolean pullUp, boolean anyFunction) throws ParseException {
		OperationParser parser = new OperationParser();
		return parser.parse(expression, pullUp, anyFunction);
	}
	
	public static IDecide parseExpression(String expression, boolean anyFunction) throws ParseException {
		return parseExpression(expression, true, anyFunction);
	}
	
	public static IDecide parseExpression(String expression) throws ParseException {
		return parseExpression(expression, true, false);
	}
	
	/**
	 * Checked in parseArguments on each parse; false makes any call with zero or several arguments
	 * throw.
	 */
	public void setAllowMultipleValues(boolean allow) {
		m_AllowMultipleValues = allow;
	}
	
	public void setStripQuotes(boolean strip) {
		m_StripQuotes = strip;
	}
	
}
