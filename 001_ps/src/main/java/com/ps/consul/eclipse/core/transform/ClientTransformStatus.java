package com.ps.consul.eclipse.core.transform;

import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;

/**
 * Status for a client transform module response.
 * 
 */
public class ClientTransformStatus {
	private static final String RESULT_NODE_NAME = "result"; //$NON-NLS-1$
	private static final String MESSAGE_NODE_NAME = "message"; //$NON-NLS-1$
	private static final String STATUS_ATTR_NAME = "status"; //$NON-NLS-1$
	/**
	 * No errors occured.
	 */
	public static final String OK = "ok";
	/**
	 * Failure occured. Some transformation errors could not be handled.
	 */
	public static final String ERROR = "error";
	/**
	 * Fatal errors occured. It is impossible to do anything with this task.
	 */
	public static final String FATAL = "fatal";
	/**
	 * Result for OK.
	 */
	public static final ClientTransformStatus STATUS_OK = new ClientTransformStatus(ClientTransformStatus.OK, ""); //$NON-NLS-1$
	
	private String m_Status = null;
	private String m_Message = null;
	/**
	 * Create a new status.
	 * @param status The failure code <code>ERROR</code>, <code>FATAL</code> or <code>OK</code> if all is ok.
	 * @param message The error message.
	 */
	public ClientTransformStatus(String status, String message) {
		super();
		m_Status = status;
		m_Message = message;
	}
	
	/**
	 * Return the internal Status code or <code>OK</code> if all went fine.
	 * @return The status code.
	 */
	public String getStatus() {
		return m_Status;
	}

	/**
	 * Set the internal status code..
	 * @param status The status code or <code>OK</code> if all shall go fine.
	 */
	public void setStatus(String status) {
		m_Status = status;
	}
	
	/**
	 * Get the error text.
	 * @return The text.
	 */
	public String getMessage() {
		return m_Message;
	}
	
	/**
	 * Set the error text.
	 * @param message The text.
	 */
	public void setMessage(String message) {
		m_Message = message;
	}
	
	/**
	 * Return the state as xml node.
	 * @return The XML node (result).
	 */
	public Node toXML() {
		Node result = null;
		try {
			final DocumentEx doc = new DocumentEx();
			doc.create();
			// The status attribute is always written. When m_Status is null, what gets written
			// depends on NodeEx.setAttribute.
			result = doc.createNode(RESULT_NODE_NAME);
			NodeEx.setAttribute(result, STATUS_ATTR_NAME, m_Status);
			// add message
			if (m_Message != null && !"".equals(m_Message)) { //$NON-NLS-1$
				final Node msg = doc.createNode(MESSAGE_NODE_NAME);
				NodeEx.setContent(msg, m_Message);
				result.appendChild(msg);
			}
		} catch (ParserConfigurationException e) {
			// When the parser cannot be configured, only a log entry is made and the method
			// returns null.
			Logger.log(e);
		}
		return result;
	}
	
}
