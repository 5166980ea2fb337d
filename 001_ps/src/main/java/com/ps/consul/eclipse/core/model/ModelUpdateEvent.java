package com.ps.consul.eclipse.core.model;

import org.w3c.dom.Node;

/**
 * tiny helper to communicate the update event for a model which comes in
 * as an event msg xml
 */
public class ModelUpdateEvent
{
	private Node m_Msg = null;
	private boolean m_Veto = false;
	private String m_VetoMsg = null;
	
	public ModelUpdateEvent(Node msg)
	{
		m_Msg = msg;
	}
	
	public void setVeto(String msg)
	{
		// The first veto wins. Later calls cannot replace its message.
		if(!m_Veto)
		{
			m_Veto = true;
			m_VetoMsg = msg;
		}
	}
	
	public boolean getVeto()
	{
		return(m_Veto);
	}
	
	public String getVetoMsg()
	{
		return(m_VetoMsg);
	}
	
	public Node getUpdate()
	{
		return(m_Msg);
	}
}
