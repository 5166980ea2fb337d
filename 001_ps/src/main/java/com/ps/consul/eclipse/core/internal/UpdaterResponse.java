/*
 * Wraps a server "response" element whose result attribute must be update, finish or failed, and
 * caches its known child sections as nodes. The constructor throws CoreException with code 0x1107
 * in each of these cases: a wrong element name, a missing result attribute, an unknown result
 * value, or a failed result without a fault section. After construction, the has methods tell
 * which sections exist before the matching getters are used.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.Messages;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * wrap the xml frame with an api for easier access.
 *
 */
public class UpdaterResponse
{
	// const
	public static String RESULT_UPDATE = "update";
	public static String RESULT_FAILED = "failed";
	public static String RESULT_FINISH = "finish";

	// member
	private String m_Return = null;
	private Node m_Results = null;
	private Node m_SubResults = null;
	private Node m_Messages = null;
	private Node m_Request = null;
	private Node m_Fault = null;
	private Node m_Updates = null;
	private Node m_Ticket = null;

	// con/destructors etc
	private CoreException makeCoreException( int code, String desc)
	{
		String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
		IStatus stat = new Status( IStatus.ERROR, id, code, desc, null);
		return new CoreException( stat);
	}

	/**
	 * Throws only when the fault section is absent. A failed response that carries a fault is
	 * accepted, so callers can read the fault through getFault.
	 */
	private void faultHandling() throws CoreException
	{
		if (m_Fault == null)
		{
			String desc = Messages.UpdaterResponse_3;
			CoreException e = makeCoreException( 0x1107, desc);
			throw e;
		}
	}

	public UpdaterResponse( Node response) throws CoreException
	{
		// all server responses must have a result attribute
		if (response.getNodeName().equals( "response") && NodeEx.hasAttribute( response, "result"))
		{
			m_Return = NodeEx.getAttribute( response, "result");

			NodeEx node = new NodeEx( response);
			// Each cached section stays null when the response lacks that child.
			m_Results = node.find( "results");
			m_SubResults = node.find( "subresults");
			m_Messages = node.find( "messages");
			m_Request = node.find( "request");
			m_Updates = node.find( "updates");
			m_Ticket = node.find( "sessionticket");
			m_Fault = node.find( "fault");

			// The comparisons are exact and case-sensitive, so a result of "Update" is rejected as
			// unknown.
			if (m_Return.equals( RESULT_FAILED))
				faultHandling();
			// result must either be update or finish
			else if (!m_Return.equals( RESULT_UPDATE) && !m_Return.equals( RESULT_FINISH))
			{
				String desc = MessageFormat.format( Messages.UpdaterResponse_13, new String[] {m_Return});
				CoreException e = makeCoreException( 0x1107, desc);
				throw e;
			}
		} else
		{
			String desc = Messages.UpdaterResponse_12;
			CoreException e = makeCoreException( 0x1107, desc);
			throw e;
		}
	}

	/**
	 * access to the single result nodes
	 */
	public NodeList getResults()
	{
		// Requires the results section to exist. hasResults checks for it and for children; the
		// same holds for subresults and messages.
		return m_Results.getChildNodes();
	}

	/**
	 * access to the single subresult nodes
	 */
	public NodeList getSubResults()
	{
		return m_SubResults.getChildNodes();
	}

	/**
	 * access to the single message nodes
	 */
	public NodeList getMessages()
	{
		return m_Messages.getChildNodes();
	}

	public Node getRequest()
	{
		return m_Request;
	}

	/**
	 * if there are multiple start/end nodes in the render request then each
	 * node has a unique result ID for it's response (subresult)
	 */
	public ID getResultID( Node result)
	{
		ID ret = null;

		// Returns null when the node has no rid attribute.
		if (NodeEx.hasAttribute( result, "rid"))
			ret = new ID( NodeEx.getAttribute( result, "rid"));

		return ret;
	}

	/**
	 * access to the updates
	 */
	public Node getUpdates()
	{
		return m_Updates;
	}

	/**
	 * access to the fault
	 */
	public Node getFault()
	{
		return m_Fault;
	}

	/**
	 * get the session ticket if any
	 */
	public ID getTicket()
	{
		// Requires a sessionticket section; hasTicket reports whether one exists.
		return new ID(NodeEx.getContent( m_Ticket));
	}

	public boolean hasResults()
	{
		// True only for an update or finish result whose results section exists and has at least
		// one child node. An empty <results/> gives false.
		boolean ret = (m_Return.equals( RESULT_UPDATE) || m_Return.equals( RESULT_FINISH)) &&
			m_Results != null && m_Results.hasChildNodes();
		return ret;
	}

	public boolean hasSubResults()
	{
		boolean ret = (m_Return.equals( RESULT_UPDATE) || m_Return.equals( RESULT_FINISH)) &&
			m_SubResults != null && m_SubResults.hasChildNodes();
		return ret;
	}

	public boolean hasMessages()
	{
		boolean ret = (m_Return.equals( RESULT_UPDATE) || m_Return.equals( RESULT_FINISH)) &&
			m_Messages != null && m_Messages.hasChildNodes();
		return ret;
	}

	public boolean hasRequest()
	{
		if (m_Request != null)
			return true;
		return false;
	}

	public boolean hasFault()
	{
		// The constructor throws for a failed result without a fault, so for any constructed
		// object this is true exactly when the result is failed.
		if (m_Return.equals( RESULT_FAILED) && m_Fault != null)
			return true;
		return false;
	}

	public boolean hasUpdates()
	{
		// Requires child nodes. hasRequest and hasTicket, by contrast, only need the element to be
		// present.
		if (m_Updates != null && m_Updates.hasChildNodes())
			return true;
		return false;
	}

	public boolean hasTicket()
	{
		if (m_Ticket != null)
			return true;
		return false;
	}

	public boolean isFinished()
	{
		return m_Return.equals( RESULT_FINISH);
	}
}
