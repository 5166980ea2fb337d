package com.ps.consul.eclipse.core.function;

import com.ps.xml.NodeEx;

import org.w3c.dom.Node;

/**
 * Holds one argument parsed from an "arg" XML node: its name, type, class and direction.
 */
public class Argument {
	
	public static final String NODE_NAME = "arg";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_CLASS = "class";
	public static final String ATTR_DIRECTION = "direction";
	
	/**
	 * Direction codes 0 to 2. The STR_ values below are the matching attribute spellings that
	 * fromXML reads.
	 */
	public static final int DIRECTION_IN = 0;
	public static final int DIRECTION_OUT = 1;
	public static final int DIRECTION_IN_OUT = 2;
	public static final String STR_DIRECTION_IN = "in";
	public static final String STR_DIRECTION_OUT = "out";
	public static final String STR_DIRECTION_IN_OUT = "in/out";
	
	public static final String TYPE_ID = "id";
	public static final String TYPE_SYMBOL = "symbol";
	public static final String TYPE_ELEMENT = "element";
	public static final String TYPE_LIST = "list";
	
	
	private String m_Name = null;
	private String m_Type = null;
	private String m_Klass = null;
	/**
	 * Defaults to in when the node has no direction attribute.
	 */
	private int m_Direction = DIRECTION_IN;
	
	
	/** 
	 * Constructs an empty object.
	 */
	public Argument() {
		
	}
	
	/** 
	 * Constructs a new object.
	 * @param node the XML-Node containing the information for the
	 * object.
	 */
	public Argument(Node node) {
		fromXML(node);
	}
	
	/** 
	 * Fills the object from the XML-Node that is given as a parameter.
	 * @param node the XML-Node containing the information for the
	 * object.
	 */
	public void fromXML(Node node) {
		// A node with any other name is ignored, and all fields keep their current values.
		if (NodeEx.getName(node).equals(NODE_NAME)) {
			m_Name = NodeEx.getAttribute(node, ATTR_NAME);
			m_Type = NodeEx.getAttribute(node, ATTR_TYPE);
			m_Klass = NodeEx.getAttribute(node, ATTR_CLASS);
			String dir = NodeEx.getAttribute(node, ATTR_DIRECTION);
			// A missing or unrecognised direction value keeps the current direction, so a fresh
			// object stays at in.
			if (STR_DIRECTION_IN.equals(dir))
				m_Direction = DIRECTION_IN;
			else if (STR_DIRECTION_OUT.equals(dir))
				m_Direction = DIRECTION_OUT;
			else if (STR_DIRECTION_IN_OUT.equals(dir))
				m_Direction = DIRECTION_IN_OUT;
		}
	}
	
	/**
	 * Return the name of the argument.
	 * @return Returns the m_Name.
	 */
	public String getName() {
		return m_Name;
	}
	/**
	 * Sets the name of the argument.
	 * @param name The m_Name to set.
	 */
	public void setName(String name) {
		this.m_Name = name;
	}
	/**
	 * Returns the type of the argument.
	 * @return Returns the m_Type.
	 */
	public String getType() {
		return m_Type;
	}
	/**
	 * Sets the type of the argument.
	 * @param type The m_Type to set.
	 */
	public void setType(String type) {
		this.m_Type = type;
	}
	/**
	 * Returns the class the type was derived from.
	 * @return Returns the m_Klass.
	 */
	public String getKlass() {
		return m_Klass;
	}
	/**
	 * Sets the class of the type.
	 * @param klass The class to set.
	 */
	public void setKlass(String klass) {
		this.m_Klass = klass;
	}

	/**
	 * Returns the direction of the parameter.
	 * @return Returns the m_Direction.
	 */
	public int getDirection() {
		return m_Direction;
	}
	/**
	 * Sets the direction of the parameter.
	 * @param direction The direction to set.
	 */
	public void setDirection(int direction) {
		// There is no range check, so values other than the three DIRECTION_ codes are stored as
		// given.
		this.m_Direction = direction;
	}
}
