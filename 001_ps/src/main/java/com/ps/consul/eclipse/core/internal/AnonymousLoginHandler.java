/*
 * Opens a session for the given type, with an empty second argument, through the core manager. On
 * success the result carries the returned node and result code 1; a CoreException is only logged,
 * and the result is returned untouched.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.ILoginHandler;
import com.ps.consul.eclipse.core.LoginResult;
import com.ps.object.Logger;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

public class AnonymousLoginHandler implements ILoginHandler {

	public LoginResult doLogin(ICoreManager cman, String type) {
		
		LoginResult result = new LoginResult();
		Node node = CoreSessionRequest.createOpenSessionMsg(type,""); //$NON-NLS-1$
		try {
			node = cman.requestSession(node);
			result.setResultNode(node);
			result.setResult(1);
		} catch (CoreException e) {
			Logger.log(e);
		}
		return result;
	}

}
