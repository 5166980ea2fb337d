/*
 * Extends the mark state with a problem code, a severity, a problem model ID, lists of source and
 * target target strings, and a string data map. The lists and the map are created only on first
 * use. The no-argument getters create and return the live collection for callers to change, while
 * getData(key) reads without creating one.
 */
package com.ps.consul.eclipse.core.marker;

import com.ps.xml.ID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractProblem extends AbstractMark implements IProblem {
	
	private String m_Code = null;
	private ID m_ProblemModelID = null;
	private String m_Severity = null;
	private List<String> m_Sources = null;
	private List<String> m_Targets = null;
	private Map<String, String> m_Data = null;
	
	public AbstractProblem(String id) {
		super(id);
	}
	
	public AbstractProblem(String id, String klass, String type, String code, String severity) {
	    super(id);
	    setKlass(klass);
	    setType(type);
	    setCode(code);
	    setSeverity(severity);
	}
	
	public AbstractProblem(AbstractProblem copy) {
		super(copy);
		m_Code = copy.m_Code;
		m_ProblemModelID = copy.m_ProblemModelID;
		m_Severity = copy.m_Severity;
		// The new lists and map hold the same strings, so later adds on either object do not show
		// in the other. Collections that are absent stay null.
		if (copy.m_Sources != null) {
			m_Sources = new ArrayList<String>(copy.m_Sources);
		}
		if (copy.m_Targets != null) {
			m_Targets = new ArrayList<String>(copy.m_Targets);
		}
		if (copy.m_Data != null) {
			m_Data = new HashMap<String,String>(copy.m_Data);
		}
	}
	
	public String getCode() {
		return m_Code;
	}

	public ID getProblemModelID() {
		return m_ProblemModelID;
	}

	public Map<String,String> getData() {
		if (m_Data == null) {
			m_Data = new HashMap<String,String>();
		}
		return m_Data;
	}

	public List<String> getSourceTargets() {
		if (m_Sources == null) {
			m_Sources = new ArrayList<String>();
		}
		return m_Sources;
	}

	public List<String> getTargetTargets() {
		if (m_Targets == null) {
			m_Targets = new ArrayList<String>();
		}
		return m_Targets;
	}

	/**
	 * Returns null both when no data has been added and when the key is missing, and does so
	 * without allocating the map.
	 */
	public String getData(String key) {
		String data = null;
		if (m_Data != null) {
			data = m_Data.get(key);
		}
		return data;
	}

	public String getSeverity() {
		return m_Severity;
	}

	public void setCode(String code) {
		m_Code = code;
	}

	public void setProblemModelID(ID id) {
		m_ProblemModelID = id;
		
	}

	public void addSourceTarget(String target) {
		if (m_Sources == null) {
			m_Sources = new ArrayList<String>();
		}
		m_Sources.add(target);
	}

	public void addTargetTarget(String target) {
		if (m_Targets == null) {
			m_Targets = new ArrayList<String>();
		}
		m_Targets.add(target);
	}
	
	/**
	 * A repeated key replaces its earlier value, while the two target lists keep duplicates.
	 */
	public void addData(String key, String value) {
		if (m_Data == null) {
			m_Data = new HashMap<String, String>();
		}
		m_Data.put(key, value);
	}

	public void setSeverity(String severity) {
		m_Severity = severity;
	}
	
}
