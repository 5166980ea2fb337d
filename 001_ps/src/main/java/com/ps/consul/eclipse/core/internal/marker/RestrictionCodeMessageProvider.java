package com.ps.consul.eclipse.core.internal.marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Code message provider for all "restriction" kind of problem codes.
 * Use inherited implementation of {@link CodeMessageProvider}.
 */
public class RestrictionCodeMessageProvider extends CodeMessageProvider {

	/** list of supported codes */
	private static List<String> CODES = new ArrayList<String> ();
	
	static {
		// The only code here uses the inherited base arguments unchanged.
		CODES.add("restrictions_failed"); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see com.ps.consul.eclipse.core.internal.marker.CodeMessageProvider#getSupportedErrorCodes()
	 */
	public List<String> getSupportedErrorCodes() {
		return CODES;
	}

}
