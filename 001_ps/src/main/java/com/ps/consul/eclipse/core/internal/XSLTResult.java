/*
 * Reads the outcome of a transformation from a result node. The constructor looks for an xsltproc
 * element once and takes the success flag, message and details from it. The getters return those
 * parsed values. When a part is missing, message and details stay null and success stays false.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.transform.IXSLTResult;
import com.ps.xml.NodeEx;

import org.w3c.dom.Node;

/**
 * class for supply the result data from a transformation
 * 
 */
public class XSLTResult implements IXSLTResult
{
	// member
	private Node 		m_Result = null;
	private boolean	m_Success = false;
	private String		m_Message = null;
	private String		m_Details = null;
	
	// con/destructors etc
	public XSLTResult( Node result)
	{
		m_Result = result;
		parseResult();
	}
	
	private void parseResult()
	{
		if (m_Result != null)
		{
			Node xsltproc = NodeEx.find( m_Result, "xsltproc");
			if (xsltproc != null)
			{
				// Only the exact value "success" counts. Any other value, or a missing attribute,
				// leaves success false.
				if (NodeEx.hasAttribute( xsltproc, "result") && 
					 NodeEx.getAttribute( xsltproc, "result").equals( "success"))
					m_Success = true;
				
				Node mesg = NodeEx.find( xsltproc, "mesg");
				if (mesg != null)
					m_Message = NodeEx.getContent( mesg);
				
				Node deta = NodeEx.find( xsltproc, "deta");
				if (deta != null)
					m_Details = NodeEx.getContent( deta);
			}
		}
	}
	
	// implementation of IXSLTResult
	public String getDetails()
	{
		return m_Details;
	}
	
	public String getMessage()
	{
		return m_Message;
	}
	
	public boolean getSuccess()
	{
		return m_Success;
	}
	
	public Node getResultNode()
	{
		return m_Result;
	}	
}
