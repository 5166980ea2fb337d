/*
 * Holds a user name and password per core manager for one retrieval: get returns the stored
 * triple, whose third slot is null, and removes it, so a second call returns null.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ICoreManager;

import java.util.HashMap;
import java.util.Map;

public class CoreOneTimeAuthData {
	
	private static Map<ICoreManager, String[]> m_AuthMap = new HashMap<ICoreManager, String[]>(); 
	
	
	public static void store (ICoreManager cman, String user, String pass) {
		String[] auth = { user, pass, null };
		synchronized (m_AuthMap) {
			m_AuthMap.put(cman, auth);
		}
	}
	
	public static String[] get (ICoreManager cman) {
		String[] res = null;
		synchronized (m_AuthMap) {
			res = m_AuthMap.get(cman);
			m_AuthMap.remove(cman);
		}
		return res;
	}
}
