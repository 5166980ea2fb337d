/*
 * Holds the outcome of a login as a FAILED or SUCCESS code, an optional DOM result node and an
 * optional message, and lets a later result be folded into an earlier one.
 */
package com.ps.consul.eclipse.core;

import org.w3c.dom.Node;

/**
 * <b>Internal Use Only!</b>
 *
 */
public class LoginResult
{
	/**
	 * The login failed.
	 */
	static final public int FAILED							= 0;
	/**
	 * The login was successful.
	 */
	static final public int SUCCESS							= 1;
	
	private Node   m_ResultNode = null;
	private int    m_Result     = FAILED;
	private String m_Msg        = null;
	
	public LoginResult()
	{
		
	}
	
	public LoginResult(int result,Node resultNode)
	{
		m_Result     = result;
		m_ResultNode = resultNode;
	}
	
	/**
	 * The other result's code and node replace this one's, even when the other node is null, while
	 * the messages accumulate: merging "b" into a result holding "a" leaves "a", a newline, then
	 * "b".
	 */
	public void merge(LoginResult other)
	{
		m_Result     = other.getResult();
		m_ResultNode = other.getResultNode();
		
		if (other.hasMessage())
		{
			if (hasMessage())
			{
				m_Msg += "\n";
				m_Msg += other.getMessage();
			}
			else
			{
				m_Msg = other.getMessage();
			}
		}
	}	

	public int getResult()
	{
		return m_Result;
	}

	public void setResult(int result)
	{
		m_Result = result;
	}

	public Node getResultNode()
	{
		return m_ResultNode;
	}

	public void setResultNode(Node resultNode)
	{
		m_ResultNode = resultNode;
	}
	
	public boolean hasResultNode()
	{
		if (m_ResultNode != null)
			return true;
		
		return false;
	}
	
	public String getMessage()
	{
		return m_Msg;
	}
	
	public void setMessage(String msg)
	{
		m_Msg = msg;
	}
	
	public boolean hasMessage()
	{
		if (m_Msg != null)
			return true;
		
		return false;
	}
}
