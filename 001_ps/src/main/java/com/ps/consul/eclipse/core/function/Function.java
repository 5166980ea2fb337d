package com.ps.consul.eclipse.core.function;

import com.ps.xml.NodeEx;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A function (comprises name, language and arguments).
 */
public class Function {
	
	public static final String NODE_NAME = "func";
	public static final String DESC_NAME = "desc";
	public static final String ATTR_NAME = "name";
	public static final String ATTR_LANG = "lang";
	
	private List<Argument> m_Args = null;
	private String m_Name=null, m_Desc=null, m_Lang=null;
	
	public Function() {
		
	}
	
	public Function(Node node) {
		fromXML(node);
	}
	
	/**
	 * Construction of a function from XML-Node.
	 * @param node XML-Node containing the information for the function.
	 */
	public void fromXML(Node node) {
		// The argument list is replaced even when the node name does not match, so a mismatched
		// node leaves zero arguments.
		m_Args = new ArrayList<Argument>();
		if (NodeEx.getName(node).equals(NODE_NAME)) {
		
			m_Name = NodeEx.getAttribute(node, ATTR_NAME);
			m_Lang = NodeEx.getAttribute(node, ATTR_LANG);
			
			// Only direct children are read. Arguments keep document order, and if there are
			// several desc children the last one wins.
			NodeList nl = node.getChildNodes();
			for (int i=0;i<nl.getLength();i++) {
				Node n = nl.item(i);
				if (NodeEx.getName(n).equals(Argument.NODE_NAME)) {
					m_Args.add(new Argument(n));
				}
				else if (NodeEx.getName(n).equals(DESC_NAME))
					m_Desc = NodeEx.getContent(n);
			}
		}
	}
	
	/**
	 * Returns the name of the function.
	 * @return name of the method.
	 */
	public String getName() {
		return m_Name;
	}
	
	/**
	 * Returns the description of the function.
	 * @return description of the method.
	 */
	public String getDescription() {
		return m_Desc;
	}

	/**
	 * Returns the language of the function.
	 * @return language of the method.
	 */
	public String getLanguage() {
		return m_Lang;
	}

	/**
	 * Returns the number of arguments of the function.
	 * @return the number of arguments of the method.
	 */
	public int getArgumentCount() {
		// Returns 0 before fromXML has run.
		return (m_Args!=null)?(m_Args.size()):(0);
	}
	
	/**
	 * Returns the argument with the given index.
	 * @param num index of the argument.
	 * @return the argument with the given index.
	 */
	public Argument getArgument(int num) {
		return (m_Args!=null)?(m_Args.get(num)):(null);
	}
	
	/**
	 * Returns a list containing all arguments.
	 * @return all arguments as a Java List.
	 */
	public List<Argument> getArguemtnList() {
		// Once fromXML has run this returns the live list, so changes to it change this function.
		return (m_Args!=null)?(m_Args):(new ArrayList<Argument>());
	}
}
