/*
 * Declares a callback that receives a core manager and an array of ACTION_ identifiers and answers
 * with an int; RESULT_CANCEL, RESULT_OK and RESULT_TRY_AGAIN give the values 0, 1 and 2.
 */
package com.ps.consul.eclipse.core;

public interface IUserInteractionHandler
{
	static final int RESULT_CANCEL					= 0;
	static final int RESULT_OK							= 1;
	static final int RESULT_TRY_AGAIN				= 2;
	
	static final String ACTION_SERVER_VERSION_MISMATCH 	= "ACTION_SERVER_VERSION_MISMATCH";
	static final String ACTION_SET_INITIAL_SESSION_PROPERTIES = "ACTION_SET_INITIAL_SESSION_PROPERTIES";
	static final String ACTION_SERVER_EXPIRATION_WARNING = "ACTION_SERVER_EXPIRATION_WARNING";
	static final String ACTION_SERVER_UNKNOWN = "ACTION_SERVER_UNKNOWN";
	
	int doInteraction(ICoreManager mgr,String[] actionIds);
}
