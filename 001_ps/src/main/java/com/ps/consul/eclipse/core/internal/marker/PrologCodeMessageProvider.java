package com.ps.consul.eclipse.core.internal.marker;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.marker.ICoreProblem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Code message provider for all "prolog" and "restriction" kind of problem codes.
 * Handles the code related arguments in {@link #getArguments(ICoreProblem)}.
 */
public class PrologCodeMessageProvider extends CodeMessageProvider {

	/** list of supported codes */
	private static List<String> CODES = new ArrayList<String> ();
	
	static {
		// Each of these codes adds one argument in getArguments. Any other code gets only the base
		// arguments.
		CODES.add("restriction_conv"); // $NON-NLS-1$
		CODES.add("constraint_conv"); // $NON-NLS-1$
		CODES.add("deprecated_fname"); // $NON-NLS-1$
		CODES.add("prolog_messages"); // $NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.internal.marker.CodeMessageProvider#getSupportedErrorCodes()
	 */
	public List<String> getSupportedErrorCodes() {
		return CODES;
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.internal.marker.CodeMessageProvider#getArguments(com.ps.consul.eclipse.core.marker.ICoreProblem)
	 */
	@Override
	protected String[] getArguments(ICoreProblem problem) {
		List<String> arguments = new ArrayList<String> ();
		// The code-specific argument is appended after the base arguments.
		arguments.addAll(Arrays.asList(super.getArguments(problem)));

		if ("restriction_conv".equals(problem.getCode())) { // $NON-NLS-1$
			String msg = problem.getInfo("message"); // $NON-NLS-1$
			// The two conversion codes fall back to different default texts. prolog_messages falls
			// back to an empty string.
			arguments.add(msg == null ? Messages.PrologCodeMessageProvider_0 : msg);
		} else if ("constraint_conv".equals(problem.getCode())) { // $NON-NLS-1$
			String msg = problem.getInfo("message"); // $NON-NLS-1$
			arguments.add(msg == null ? Messages.PrologCodeMessageProvider_1 : msg);
		} else if ("deprecated_fname".equals(problem.getCode())) { // $NON-NLS-1$
			String fname = problem.getInfo("fname"); // $NON-NLS-1$
			arguments.add(NAME_BRACKET(fname == null ? "" : fname)); //$NON-NLS-1$
		} else if ("prolog_messages".equals(problem.getCode())) { // $NON-NLS-1$
			String msg = problem.getInfo("message"); // $NON-NLS-1$
			arguments.add(msg == null ? "" : msg); //$NON-NLS-1$
		} 

		return arguments.toArray(new String[arguments.size()]);
	}

}
