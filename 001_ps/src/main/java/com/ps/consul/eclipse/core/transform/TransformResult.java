package com.ps.consul.eclipse.core.transform;

import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import org.w3c.dom.Node;

/**
 * This class wraps the transformation results. Depending on the results
 * a transform result consists of a message and details.
 * 
 *
 */
public class TransformResult implements ITransformResult {
	
	boolean m_Succeeded = false;
	boolean m_Error     = false;
	String  m_Details   = "";
	String  m_Message   = "";
	ID      m_ModelID   = null;
	private Node m_ResultNode = null;
	
	public Node getResultNode() {
		return m_ResultNode;
	}
	
	/**
	 * Creates a new transform result object.
	 */
	public TransformResult(Node node) {
		m_ResultNode= node;
		
		// check node 
		Node details = NodeEx.find(m_ResultNode, "deta", 2); 
		if(details != null) { 
			m_Details = NodeEx.getContent(details);			
		}
		Node message = NodeEx.find(m_ResultNode, "mesg", 2); 
		if(message != null) { 
			m_Message = NodeEx.getContent(message);			
		}
		Node trans = null;
		// The node may be the transform node
		if(NodeEx.getName(m_ResultNode).equals("transform")) {
			trans = m_ResultNode;
			
		}
		if(trans == null) {
			trans = NodeEx.find(m_ResultNode, "transform", 1); 
		}
		// m_Error is set only when no transform element with a "result" attribute exists. Any
		// result other than "success" leaves both m_Error and m_Succeeded false.
		if(trans != null && NodeEx.hasAttribute(trans, "result")) {
			String res = NodeEx.getAttribute(trans, "result");
			m_Succeeded = (res!=null && res.equals("success"));
			String	id = NodeEx.getAttribute(trans,"mid");
			// An empty or absent "mid" leaves the model ID null.
			if(id != null && id.length() > 0) {
				m_ModelID = new ID(id);
			}
		} else { 
			m_Error = true;
		}
	}
	
	public boolean error() {
		return m_Error;
	}
		
	public boolean succeeded() {
		return m_Succeeded;
	}
	
	public String getMessage() {
		return m_Message;
	}
	
	public String getDetails() {
		return m_Details;
	}

	public ID getVdmID() {
		return m_ModelID;
	}

}
