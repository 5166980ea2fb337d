/*
 * A change event carrying an int type code, and optionally the ID of the affected element and a
 * DOM node with a change log. All three fields can be replaced after construction.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.xml.ID;

import org.w3c.dom.Node;

public class ModelChangedEvent {
	
	/**
	 * Every event code except UNKNOWN_CHANGE is this base plus an offset. For example, ADD_ELEMENT
	 * is 0x0100 + 4 = 0x0104 (260), and RELOAD_MODEL is 0x0100 + 11 = 0x010B (267).
	 */
	private static final int EVENT_TYPE_BASE = 0x0100;
	
	
	public static final int UNKNOWN_CHANGE = 0x00 ;
	public static final int ADD_ELEMENT = EVENT_TYPE_BASE + 4;
	public static final int REMOVE_ELEMENT = EVENT_TYPE_BASE + 5;
	public static final int CHANGE_ELEMENT = EVENT_TYPE_BASE + 6;
	public static final int ADD_RESTRICTION = EVENT_TYPE_BASE + 7;
	public static final int REMOVE_RESTRICTION = EVENT_TYPE_BASE + 8;
	public static final int CHANGE_RESTRICTION = EVENT_TYPE_BASE + 9;
	public static final int CHANGE_HEAD = EVENT_TYPE_BASE + 10;
	public static final int RELOAD_MODEL = EVENT_TYPE_BASE + 11;
	
	
	private int m_Type;

	private Node m_ChangeLog = null;
	
	private ID m_ElementID = null;
	
	/**
	 * Leaves the element ID and the change log null, so both has… methods return false.
	 */
	public ModelChangedEvent(int type) {
		m_Type = type;
	}
	
	public ModelChangedEvent(int type, ID id, Node lognode) {
		m_Type = type;
		m_ElementID = id;
		m_ChangeLog = lognode;
	}

	public void setType(int type) {
		m_Type = type;
	}
	
	public int getType() {
		return m_Type;
	}

	
	/**
	 * True exactly when a change log node is set, since it is a plain null check.
	 */
	public boolean hasChangeLog() {
		if (m_ChangeLog != null)
			return true;
		return false;
	}
	
	public void setChangeLog(Node lognode) {
		m_ChangeLog = lognode;
	}
	
	public Node getChangeLog() {
		return m_ChangeLog;
	}
	
	/**
	 * True exactly when an element ID is set.
	 */
	public boolean hasElementID() {
		if (m_ElementID != null)
			return true;
		return false;
	}
	
	public void setElementID(ID id) {
		m_ElementID = id;
	}

	public ID getElementID() {
		return m_ElementID;
	}
}
