package com.ps.consul.eclipse.core.internal.marker;

import com.ps.consul.eclipse.core.marker.ICoreProblem;
import com.ps.consul.eclipse.core.marker.MarkMessageValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestriction;
import com.ps.xml.ID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This implementation represents the provider for constraint errors.
 *
 */
public class ConstraintCodeMessageProvider
	extends CodeMessageProvider {

	/**
	 * This list is returned as is by getSupportedErrorCodes(), so callers share this one instance
	 * and must not modify it.
	 */
	private static List<String> CODES = new ArrayList<String>();

	static {
		CODES.add("constraint_failed"); //$NON-NLS-1$
	}

	/**
	 * Returns a list containing "constraint_failed".
	 * @see com.ps.consul.eclipse.core.internal.marker.CodeMessageProvider#getSupportedErrorCodes()
	 */
	@Override
	public List<String> getSupportedErrorCodes() {
		return CODES;
	}

	/**
	 * Appends the constraint expression as {3}, after the three arguments built by the base class.
	 */
	@Override
	protected String[] getArguments(ICoreProblem problem) {
		List<String> arguments = new ArrayList<String>();
		arguments.addAll(Arrays.asList(super.getArguments(problem)));
		String text = NAME_BRACKET(getExpression(problem));
		arguments.add(text);
		return arguments.toArray(new String[arguments.size()]);
	}

	/**
	 * Returns the expression from the given problem. The problem is expected to
	 * be related to a restriction where the id is hold by the given problem
	 * info.
	 * @param problem ICoreProblem
	 * @return String
	 */
	private String getExpression(ICoreProblem problem) {
		StringBuffer res = new StringBuffer();
		IPVElement element = problem.getRelatedElement();
		// The expression is looked up through the "constraintid" info, inside the constraint set
		// referenced by the related element. If any step is missing, the expression is empty and
		// the argument becomes "''".
		String info = problem.getInfo("constraintid"); //$NON-NLS-1$
		if ((element != null) && (info != null)) {
			ID constraintid = new ID(info);
			ID constraintsetid = element.getConstraintID();
			if (constraintsetid != null) {
				IPVRestSet constraintset = element.getModelContainer()
					.getConstraintSetWithID(constraintsetid);
				if (constraintset != null) {
					IPVRestriction constraint = constraintset
						.getRestrictionWithID(constraintid);
					if (constraint != null) {
						res.append(MarkMessageValueProvider.getInstance()
							.getValue(constraint));
					}
				}
			}
		}
		// Expressions longer than 30 characters are cut to their first 30 plus "...". For example,
		// a 45-character expression becomes 33 characters.
		return (res.length() > 30) ? res.substring(0, 30) + "..." : res //$NON-NLS-1$ 
			.toString();
	}

}
