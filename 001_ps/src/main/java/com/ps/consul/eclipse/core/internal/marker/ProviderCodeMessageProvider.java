package com.ps.consul.eclipse.core.internal.marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Code message provider for all "provider" kind of problem codes.
 * Use inherited implementation of {@link CodeMessageProvider}.
 */
public class ProviderCodeMessageProvider extends CodeMessageProvider {

	/** list of supported codes */
	private static List<String> CODES = new ArrayList<String> ();
	
	static {
		// These codes get only the inherited base arguments. Codes are matched as exact strings,
		// prefix included.
		CODES.add("no_exclusive_provider"); // $NON-NLS-1$
		CODES.add("multiple_exclusive_provider"); // $NON-NLS-1$
		CODES.add("multiple_expansion_provider"); // $NON-NLS-1$
		CODES.add("ps:requestsProvider"); // $NON-NLS-1$
		CODES.add("ps:exclusiveProvider"); // $NON-NLS-1$
		CODES.add("ps:expansionProvider"); // $NON-NLS-1$
		CODES.add("ps:defaultProvider"); // $NON-NLS-1$
		CODES.add("ps:sharedProvider"); // $NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.internal.marker.CodeMessageProvider#getSupportedErrorCodes()
	 */
	public List<String> getSupportedErrorCodes() {
		return CODES;
	}

}
