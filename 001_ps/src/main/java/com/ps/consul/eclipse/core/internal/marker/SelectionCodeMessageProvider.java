package com.ps.consul.eclipse.core.internal.marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Code message provider for all "selection" kind of problem codes.
 * Use inherited implementation of {@link CodeMessageProvider}.
 */
public class SelectionCodeMessageProvider extends CodeMessageProvider {

	/** list of supported codes */
	private static List<String> CODES = new ArrayList<String> ();
	
	static {
		// Codes containing spaces are matched exactly as written, spaces included. All of them use
		// the base arguments only.
		CODES.add("psc_excluded_features"); // $NON-NLS-1$
		CODES.add("open alternatives"); //$NON-NLS-1$
		CODES.add("open or alternatives"); //$NON-NLS-1$
		CODES.add("range error"); //$NON-NLS-1$
		CODES.add("map excluded feature"); //$NON-NLS-1$
		CODES.add("incompatible"); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.internal.marker.CodeMessageProvider#getSupportedErrorCodes()
	 */
	public List<String> getSupportedErrorCodes() {
		return CODES;
	}

}
