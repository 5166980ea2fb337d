package com.ps.consul.eclipse.core.internal.marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Code message provider for all "relation" kind of problem codes.
 * Use inherited implementation of {@link CodeMessageProvider}.
 */
public class RelationCodeMessageProvider extends CodeMessageProvider {

	/** list of supported codes */
	private static List<String> CODES = new ArrayList<String> ();
	
	static {
		// Codes are matched as exact strings, so the "ps:" prefixed and plain entries are
		// distinct. All of them use the inherited base arguments only.
		CODES.add("ps:conflicts"); // $NON-NLS-1$
		CODES.add("ps:conflictsAny"); // $NON-NLS-1$
		CODES.add("ps:discourages"); // $NON-NLS-1$
		CODES.add("ps:influences"); // $NON-NLS-1$
		CODES.add("ps:recommends"); // $NON-NLS-1$
		CODES.add("ps:recommendsAll"); // $NON-NLS-1$
		CODES.add("ps:requires"); // $NON-NLS-1$
		CODES.add("ps:requiresAll"); // $NON-NLS-1$
		CODES.add("ps:conditionalRequires"); // $NON-NLS-1$
		CODES.add("ps:requiredFor"); // $NON-NLS-1$
		CODES.add("ps:recommendedFor"); // $NON-NLS-1$
		CODES.add("ps:requiredForAll"); // $NON-NLS-1$
		CODES.add("ps:recommendedForAll"); // $NON-NLS-1$

		// This group is unprefixed and is matched exactly like the prefixed group above.
		CODES.add("featureconflict"); // $NON-NLS-1$
		CODES.add("componentconflict"); // $NON-NLS-1$
		CODES.add("nofeature"); // $NON-NLS-1$
		CODES.add("nocomponent"); // $NON-NLS-1$
		CODES.add("ps:provides"); // $NON-NLS-1$
		CODES.add("ps:supports"); // $NON-NLS-1$

	}
	
	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.internal.marker.CodeMessageProvider#getSupportedErrorCodes()
	 */
	public List<String> getSupportedErrorCodes() {
		return CODES;
	}

}
