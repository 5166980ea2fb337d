package com.ps.consul.eclipse.core.internal.marker;

import com.ps.consul.eclipse.core.marker.ICoreProblem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Code message provider for all "user" kind of problem codes.
 * Handles the code related arguments in {@link #getArguments(ICoreProblem)}.
 */
public class UserCodeMessageProvider extends CodeMessageProvider {

	/** list of supported codes */
	private static List<String> CODES = new ArrayList<String> ();
	
	static {
		CODES.add("user"); // $NON-NLS-1$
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
		// The user text is appended after the base arguments, as the last one.
		arguments.addAll(Arrays.asList(super.getArguments(problem)));

		String text = problem.getInfo("text"); // $NON-NLS-1$
		// A missing "text" info gives an empty argument rather than null.
		arguments.add(text == null ? "" : text);

		return arguments.toArray(new String[arguments.size()]);
	}

}
