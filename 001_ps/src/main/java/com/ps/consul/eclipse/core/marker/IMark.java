package com.ps.consul.eclipse.core.marker;

import com.ps.xml.ID;

/**
 * Read-only view of a marker. Every ID getter returns null when that part was never set.
 */
public interface IMark {
	/**
	 * The only value AbstractMark requires at construction.
	 */
	public String getID();
	
	/**
	 * Marker kalt ein Marker und wird in einem hierarchischem Namespace gespeichert
	 * 'ps:data:attribute'
	 * Oberklasse, z.B. 'ps:data', 'tool', 'relations' 
	 */
	public String getKlass();
	
	/**
	 * Jede Oberkasse kann eine eigene Typeinteilung haben. Vereinbarte
	 * Typen, sollten z.B. unter dem Klassennamen 'ps:pv' stehen.
	 * Type kann ein Bundle sein, dass den Marker erzeugt hat (z.B. 'com.ps.consul.ps')
	 */
	public String getType();
	
	/**
	 * Liefert eine Beschreibung des Markers
	 */
	public String getMessage();

	/**
	 * Liefert, wenn vorhanden, die ID des Modells in dem der Marker gesch√§hft
	 */
	public ID getModelID();
	
	/**
	 * Liefert, wenn vorhanden, die ID des Elements auf denen der Marker gesetzt wurde
	 */
	public ID getElementID();
	
	/**
	 * Liefert, wenn vorhanden, die ID der Relation auf der der Marker gesetzt wurde 
	 */
	public ID getRelationID();
	
	/**
	 * Liefert, wenn Vorhanden, die ID der Restriction auf der der Marker gesetzt wurde
	 */
	public ID getRestrictionID();
	
	/**
	 * Liefert, wenn Vorhanden, die ID der Contraint auf der der Marker gesetzt wurde
	 */
	public ID getConstraintID();
	
	/**
	 * Liefert, wenn Vorhanden, die ID des Attributes auf dem der Marker gesetzt wurde
	 */
	public ID getAttributeID();
	
	/**
	 * Liefert, wenn Vorhanden, die ID des Wertes auf der der Marker gesetzt wurde
	 */
	public ID getValueID();
	
	/**
	 * Liefert, wenn Vorhanden, einen Hash-Wert des Markers
	 * @return String
	 */
	public String getHash();
}
