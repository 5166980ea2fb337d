package com.ps.consul.eclipse.core.marker;

import com.ps.xml.ID;

import java.util.List;
import java.util.Map;

/**
 * Mark with severity, code and problem data. MarkMessageValueProvider looks up its message text by
 * getCode().
 */
public interface IProblem extends IMark {
    
    
	/**
	 * Liefert den problemtyp mit dem Severity
	 */
	public String getSeverity();
	
	/**
	 * Liefert die Problemklass als String, pro Oberklasse eigene Typeinteilung 
	 */
	public String getCode();
	
	/**
	 * Problemmodel in dem das Problem gemacht wurde (z.B. PS)
	 * @return Model ID
	 */
	public ID getProblemModelID();
	
	/**
	 * Liefert for jede problematischen Quelle ein String,
	 * das ist ein Quellzeichen mit Selector und id der Quelle
	 */
	public List<String> getSourceTargets();
	
	/**
	 * Liefert fuer jede problematische Senke ein String,
	 * das ist ein Senketarget 
	 */
	public List<String> getTargetTargets();
	
	/**
	 * Liefert die Datenmap mit Data aben
	 */
	public Map<String,String>  getData();
	
	/**
     * Liefert ein Datum aus der Datenmap entsprechend des Attributes
	 */
	public String getData(String key);
	
}
