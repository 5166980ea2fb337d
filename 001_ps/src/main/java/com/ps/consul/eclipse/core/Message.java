/*
 * Reads a server message from a DOM node: the optional integer total and count attributes and the
 * text of the optional description and detail children. Each value falls back to a sentinel when
 * it is absent.
 */
package com.ps.consul.eclipse.core;

import com.ps.xml.NodeEx;

import org.w3c.dom.Node;

public class Message 
{
  static public int    NOT_SET_INT    = -1;
  static public String NOT_SET_STRING = "";
	
	
	private int    m_Total       = NOT_SET_INT;
	private int    m_Count       = NOT_SET_INT;
	private String m_Description = NOT_SET_STRING;
	private String m_Detail      = NOT_SET_STRING;
	
	public Message(Node message)
	{
		if (NodeEx.hasAttribute(message,"total"))
		{
			// Integer.parseInt throws NumberFormatException if the attribute is not a decimal
			// integer, so a malformed total or count aborts the constructor.
			m_Total = Integer.parseInt(NodeEx.getAttribute(message, "total"));
		}
		if (NodeEx.hasAttribute(message,"count"))
		{
			m_Count = Integer.parseInt(NodeEx.getAttribute(message, "count"));
		}
		
		Node description = NodeEx.find(message, "description");
    if(description != null)
    {
      m_Description = NodeEx.getContent(description);
    }
    
		Node detail = NodeEx.find(message, "detail");
    if(detail != null)
    {
      m_Detail = NodeEx.getContent(detail);
    }
	}
	
	public boolean hasTotal()
	{
		return m_Total != NOT_SET_INT ? true : false;
	}
	
	public int getTotal()
	{
		return m_Total;
	}
	
	public boolean hasCount()
	{
		return m_Count != NOT_SET_INT ? true : false;
	}
	
	public int getCount()
	{
		return m_Count;
	}
	
	public boolean hasDescription()
	{
		// A description whose content is the empty string counts as not set, just like a missing
		// one; likewise, a total or count of -1 reads as absent.
		return NOT_SET_STRING.equals(m_Description) ? false : true;
	}
	
	public String getDescription()
	{
		return m_Description;
	}
	
	public boolean hasDetail()
	{
		return NOT_SET_STRING.equals(m_Detail) ? false : true;
	}
	
	public String getDetail()
	{
		return m_Detail;
	}
}
