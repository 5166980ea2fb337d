/*
 * Lists the known function names of the expression language. Each row holds one operation's
 * spellings with its first spelling first; OperationParser accepts any spelling and labels the
 * leaf with the first. The preferred list holds only the first spellings of the has rows.
 * createOperator builds the leaf, choosing the multi-value form when asked.
 */
package com.ps.consul.eclipse.core.internal.model.prolog;

public class PrologOperations {
		
	public final static String[] HAS_FEATURE = new String[] { "hasFeature", "has_feature" }; //$NON-NLS-1$ //$NON-NLS-2$
	public final static String[] HAS_COMPONENT = new String[] { "hasComponent", "has_component" }; //$NON-NLS-1$ //$NON-NLS-2$
	public final static String[] HAS_ELEMENT = new String[] { "hasElement", "has" }; //$NON-NLS-1$ //$NON-NLS-2$
	public final static String[] HAS_PART = new String[] { "hasPart", "has_part" }; //$NON-NLS-1$ //$NON-NLS-2$
	public final static String[] HAS_SOURCE = new String[] { "hasSource", "has_source" }; //$NON-NLS-1$ //$NON-NLS-2$

	public final static String[] REQUIRES_FEATURE = new String[] { "requiresFeature", "requires_feature" };  //$NON-NLS-1$//$NON-NLS-2$
	public final static String[] REQUIRES_COMPONENT = new String[] { "requiresComponent", "requires_component" }; //$NON-NLS-1$ //$NON-NLS-2$
	
	public final static String[] CONFLICTS_FEATURE = new String[] { "conflictsFeature", "conflicts_feature" }; //$NON-NLS-1$ //$NON-NLS-2$
	public final static String[] CONFLICTS_COMPONENT = new String[] { "conflictsComponent", "conflicts_component" };  //$NON-NLS-1$ //$NON-NLS-2$


	/**
	 * Returned itself by getOperations, not copied, so a change by a caller affects every parser.
	 */
	private final static String[][] m_PrologOperations = new String[][] { 
			HAS_FEATURE,
			HAS_COMPONENT,
			HAS_ELEMENT,
			HAS_PART,
			HAS_SOURCE,
			REQUIRES_FEATURE,
			REQUIRES_COMPONENT,
			CONFLICTS_FEATURE,
			CONFLICTS_COMPONENT
		};
	/**
	 * Covers only the has rows; the requires and conflicts rows are left out.
	 */
	private final static String[] m_PreferredPrologOperations = new String[] {
			HAS_FEATURE[0],
			HAS_COMPONENT[0],
			HAS_ELEMENT[0],
			HAS_PART[0],
			HAS_SOURCE[0]			
		};
	
	public static String[][] getOperations() {
		return m_PrologOperations;
	}
	
	public static String[] getPreferredOperations() {
		return m_PreferredPrologOperations;
	}
	
	/**
	 * multi gives a MultiPrologOperator, which OperationParser then fills with setValues instead
	 * of setValue.
	 */
	public static PrologOperator createOperator(String operation, boolean multi) {
		PrologOperator result = null;
		if (multi) {
			result = new MultiPrologOperator(operation);
		} else result = new PrologOperator(operation);
		return result;		
	}
	
	public static PrologOperator createOperator(String operation) {
		return createOperator(operation, false);
	}
	
}
