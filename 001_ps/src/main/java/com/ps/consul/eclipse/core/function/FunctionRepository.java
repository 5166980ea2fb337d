/*
 * Loads function descriptions once from an XML resource and indexes them for lookup by language,
 * name and argument count. getInstance creates the single instance lazily, and its constructor
 * parses the resource. Each func node under the funclist root becomes a Function stored under a
 * key built by makeKey. The getFunctions variants scan all stored values to filter by language, or
 * by language and name.
 */
package com.ps.consul.eclipse.core.function;

import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class FunctionRepository {
	
	public static final String PVPROLOG = "pvprolog";
	
	private static final String FUNCTIONLIST_FILE_NAME = "FunctionList.xml";
	private static final String NODE_NAME = "funclist";

	private final Map<String, Function> m_FctMap = new HashMap<String, Function>();
	private static FunctionRepository m_Repos = null;
	
	
	/**
	 * Creates the shared instance on first use. If loading throws, the exception is logged and
	 * null is returned, and because m_Repos stays null the next call tries to load again.
	 */
	public static FunctionRepository getInstance() {
		if(m_Repos==null)
			try {
				m_Repos = new FunctionRepository();
			}
			catch(Exception ex) {
				Logger.log(ex);
			}
			return m_Repos;
	}
	
	private FunctionRepository() throws Exception {
		load();
	}
	
	/**
	 * Reads FunctionList.xml beside this class: its funclist root holds one func node per
	 * function.
	 */
	private void load() throws Exception {
		try (InputStream stream = FunctionRepository.class.getResourceAsStream(FUNCTIONLIST_FILE_NAME)) {
			Node root = new DocumentEx(stream).getRootNode();
			if (NodeEx.getName(root).equals(NODE_NAME)) {
				for (Node node : NodeEx.findAll(root, Function.NODE_NAME))
					add(new Function(node));
			}
		}
	}
	
	private void add(Function f) {
		// Functions with the same language, name and argument count share a key, so one later in
		// the file replaces the earlier one.
		String key = makeKey(f.getLanguage(),f.getName(),f.getArgumentCount());
		m_FctMap.put(key,f);
	}
	
	private String makeKey(String lang, String name, int argcount) {
		// Joins the three parts with ### separators; for example, language java, name foo and 2
		// arguments give java###foo###2, so overloads that differ only in argument count get
		// distinct keys.
		StringBuffer sb = new StringBuffer (lang);
		sb.append("###").append(name).append("###").append(argcount); //$NON-NLS-1$ //$NON-NLS-2$
		return sb.toString();
	}
	
	public Function getFunction(String lang, String name, int argcount) {
		return m_FctMap.get(makeKey(lang,name,argcount));
	}
	
	public List<Function> getFunctions() {
		// Returns a new list, so callers can change it without touching the map; the order follows
		// the HashMap and is unspecified.
		return new ArrayList<Function>(m_FctMap.values());
	}
	
	public List<Function> getFunctions(String language) {
		List<Function> res = new ArrayList<Function>();
		for (Iterator<Function> j = m_FctMap.values().iterator(); j.hasNext();) {
			Function function = j.next();
			if (function.getLanguage().equals(language))
				res.add(function);
		}
		return res;
	}

	public List<Function> getFunctions(String language, String name) {
		List<Function> res = new ArrayList<Function>();
		for (Iterator<Function> j = m_FctMap.values().iterator(); j.hasNext();) {
			Function function = j.next();
			if (function.getLanguage().equals(language) && function.getName().equals(name))
				res.add(function);
		}
		return res;
	}
}
