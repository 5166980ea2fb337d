/*
 * Holds the common state of a mark: a string ID, klass, type, message, hash, and IDs for model,
 * element, attribute, value, relation, restriction and constraint. All fields other than the ID
 * start null and are filled through setters. The copy constructor duplicates a mark field by
 * field.
 */
package com.ps.consul.eclipse.core.marker;

import com.ps.xml.ID;

public abstract class AbstractMark implements IMark {
	
	
	private String m_Hash = null;
	
	/**
	 * Private with no setter, so only a constructor sets it.
	 */
	private String m_ID = null;
	private String m_Klass = null;
	private String m_Type = null;
	private String m_Message = null;
	private ID m_ModelID = null;
	private ID m_ElementID = null;
	private ID m_AttributeID = null;
	private ID m_ValueID = null;
	private ID m_RelationID = null;
	private ID m_RestrictionID = null;
	private ID m_ConstraintID = null;
	
	public AbstractMark(String id) {
		m_ID = id;
	}
	
	/**
	 * Copies field references, so ID objects are shared with the original. m_Hash is not copied,
	 * which leaves the copy's hash null until setHash is called.
	 */
	public AbstractMark(AbstractMark copy) {
		m_ID = copy.m_ID;
		m_Klass = copy.m_Klass;
		m_Type = copy.m_Type;
		m_Message = copy.m_Message;
		m_ModelID = copy.m_ModelID;
		m_ElementID = copy.m_ElementID;
		m_AttributeID = copy.m_AttributeID;
		m_ValueID = copy.m_ValueID;
		m_RelationID = copy.m_RelationID;
		m_RestrictionID = copy.m_RestrictionID;
		m_ConstraintID = copy.m_ConstraintID;
	}
	
	public ID getAttributeID() {
		return m_AttributeID;
	}

	public ID getConstraintID() {
		return m_ConstraintID;
	}

	public ID getElementID() {
		return m_ElementID;
	}

	public String getID() {
		return m_ID;
	}

	public String getKlass() {
		return m_Klass;
	}

	public String getMessage() {
		return m_Message;
	}

	public ID getModelID() {
		return m_ModelID;
	}

	public ID getRelationID() {
		return m_RelationID;
	}

	public ID getRestrictionID() {
		return m_RestrictionID;
	}

	public String getType() {
		return m_Type;
	}

	public ID getValueID() {
		return m_ValueID;
	}

	public String getHash() {
		return m_Hash;
	}

	public void setAttributeID(ID id) {
		m_AttributeID = id;
	}

	public void setConstraintID(ID id) {
		m_ConstraintID = id;	
	}

	public void setElementID(ID id) {
		m_ElementID = id ;
	}

	public void setKlass(String klass) {
		m_Klass = klass;	
	}

	public void setMessage(String message) {
		m_Message = message;	
	}
	public void setModelID(ID id) {
		m_ModelID = id;	
	}
	public void setRelationID(ID id) {
		m_RelationID = id;	
	}
	public void setRestrictionID(ID id) {
		m_RestrictionID = id;	
	}
	public void setType(String type) {
		m_Type = type;	
	}
	public void setValueID(ID id) {
		m_ValueID = id;	
	}
	
	public void setHash(String hash) {
		m_Hash = hash;
	}

	
}
