package com.ps.consul.eclipse.core.internal.marker;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.marker.ICoreProblem;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.remote.RemoteModelURLHandler;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Code message provider for all "inheritance" kind of problem codes.
 * Handles the code related arguments in {@link #getArguments(ICoreProblem)}.
 */
public class InheritenceCodeMessageProvider extends CodeMessageProvider {

	/** list of supported codes */
	private static List<String> CODES = new ArrayList<String> ();
	
	static {
		// Every code listed here has a branch in getArguments. A code added without a branch gets
		// only the base arguments.
		CODES.add("missing_inherited_vdm"); // $NON-NLS-1$
		CODES.add("inheritance_cycle"); // $NON-NLS-1$
		CODES.add("no_inheritance"); // $NON-NLS-1$
		CODES.add("no_multiple_inheritance"); // $NON-NLS-1$
		CODES.add("selection_conflict"); // $NON-NLS-1$
		CODES.add("attribute_conflict"); // $NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.internal.marker.CodeMessageProvider#getSupportedErrorCodes()
	 */
	public List<String> getSupportedErrorCodes() {
		// Returns the shared static list, not a copy. A caller that changes it affects every
		// instance.
		return CODES;
	}

	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.internal.marker.CodeMessageProvider#getArguments(com.ps.consul.eclipse.core.marker.ICoreProblem)
	 */
	@Override
	protected String[] getArguments(ICoreProblem problem) {
		List<String> arguments = new ArrayList<String> ();
		// Code-specific arguments are appended after the base arguments, so their message
		// placeholders follow the base ones.
		arguments.addAll(Arrays.asList(super.getArguments(problem)));

		final String mid;
		if ("missing_inherited_vdm".equals(problem.getCode())) { // $NON-NLS-1$
			mid = problem.getInfo("mid"); // $NON-NLS-1$
			// A missing mid info gives an empty id bracket rather than null.
			arguments.add(ID_BRACKET(mid == null ? "" : mid)); //$NON-NLS-1$
		} else if ("inheritance_cycle".equals(problem.getCode())) { // $NON-NLS-1$
			// An unknown or missing URL gives an empty name in the bracket.
			arguments.add(NAME_BRACKET(getModelName(problem.getInfo("model1url"))));
			arguments.add(NAME_BRACKET(getModelName(problem.getInfo("model2url"))));
		} else if ("no_inheritance".equals(problem.getCode()) || "no_multiple_inheritance".equals(problem.getCode())) // $NON-NLS-1$ $NON-NLS-2$
			;
		else if ("selection_conflict".equals(problem.getCode())) { // $NON-NLS-1$
			arguments.add(NAME_BRACKET(getModelName(problem.getInfo("model1url"))));
			arguments.add(NAME_BRACKET(getModelName(problem.getInfo("model2url"))));
		} else if ("attribute_conflict".equals(problem.getCode())) { // $NON-NLS-1$
			arguments.add(NAME_BRACKET(getModelName(problem.getInfo("model1url"))));
			arguments.add(NAME_BRACKET(getModelName(problem.getInfo("model2url"))));
		}

		return arguments.toArray(new String[arguments.size()]);
	}

	/**
	 * Gets the name of the model based on the given URL.
	 * @param url the model URL of the model to get the name
	 * @return the model name if found, otherwise empty string
	 */
	private String getModelName(String url) {
		String name = ""; //$NON-NLS-1$
		if (url != null) {
			IModelManager man = ConsulCorePlugin.getDefault().getModelManager();
			try {
				// The URL is built with RemoteModelURLHandler, so a scheme that java.net.URL does
				// not know still parses. Any exception leaves the name empty, and only the first
				// returned ModelInfo is used.
				URL modelurl = new URL (null, url,  new RemoteModelURLHandler());
				ModelInfo[] infos = man.getModelInfos(new URL [] {modelurl});
				if (infos != null && infos.length > 0)
					name = infos[0].getName();
			} catch (Exception e) {
				// ignored, the name stays empty
			}
		}
		return name;
	}

}
