/*
 * Holds the serverinfo node reported by a server together with the server URL, and checks that
 * node before exposing its attributes. setServerInfo stores the node and runs the full check. The
 * attribute getters return empty strings until the node counts as valid. A failed check leaves its
 * message in m_Error. A location child with a url attribute replaces the URL given to the
 * constructor.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.Messages;
import com.ps.xml.NodeEx;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ServerInformation
{
	// member
	private Node			m_Node;
	private URL			m_Url = null;
	private String		m_Error = "";
	private boolean	m_Valid = false;

	// con/destructors etc
	public ServerInformation( URL url)
	{
		m_Url = url;
	}

	public void setServerInfo( Node node)
	{
		m_Node = node;
		m_Valid = checkValid();
	}

	public void clear()
	{
		m_Node = null;
		m_Error = "";
		m_Valid = false;
	}

	public boolean isValid()
	{
		return m_Valid;
	}
	
	/**
	 * When the node is not already valid, this runs only the lighter check (element name, state,
	 * type, location). Its result is stored in m_Valid, so afterwards isValid and the getters also
	 * report valid even if version or name is missing.
	 */
	public boolean isSmallInfoValid()
	{
		if (!m_Valid)
			m_Valid = checkSmallInfoValid();
		
		return m_Valid;		
	}

	public String getError()
	{
		return m_Error;
	}

	public String getState()
	{
		return isValid() ? NodeEx.getAttribute( m_Node, "state") : "";
	}

	public String getType()
	{
		return isValid() ? NodeEx.getAttribute( m_Node, "type") : "";
	}

	public String getName()
	{
		return isValid() ? NodeEx.getAttribute( m_Node, "name") : "";
	}

	public String getVersion()
	{
		return isValid() ? NodeEx.getAttribute( m_Node, "version") : "";
	}

	public URL getUrl()
	{
		return m_Url;
	}

	public void setUrl(URL url)
	{
		m_Url = url;
	}

	public List<String> getCompatibilityList()
	{
		List<String> res = null;

		if (isValid())
		{
			NodeList nodes = m_Node.getChildNodes();
			// The loop stops at the first compatibility child whose type is "client".
			for (int i = 0; res == null && i < nodes.getLength(); i++)
			{
				Node node = nodes.item( i);
				if (NodeEx.getName( node).equals( "compatibility") && 
					 NodeEx.hasAttribute( node, "type") && 
					 NodeEx.getAttribute( node, "type").equals( "client"))
				{
					String list = NodeEx.getContent( node);
					// The content is split on commas without trimming: "1.0,1.1" yields
					// ["1.0","1.1"], while "1.0, 1.1" yields ["1.0"," 1.1"]. Arrays.asList returns
					// a fixed-size list, so callers cannot add to it.
					String[] versions = list.split( ",");
					res = Arrays.asList( versions);
				}
			}
		}

		// if nothing found, create an empty list
		if (res == null)
			res = new ArrayList<>();

		return res;
	}

	// lowlevel
	private boolean checkValid()
	{
		// Version and name are examined only after the light check passes, so m_Error holds the
		// message of the first check that fails.
		boolean res = checkSmallInfoValid();
		if (res)
		{
			if (!NodeEx.hasAttribute( m_Node, "version"))
			{
				m_Error = Messages.ServerInformation_16;
				return false;
			}
			if (!NodeEx.hasAttribute( m_Node, "name"))
			{
				m_Error = Messages.ServerInformation_18;
				return false;
			}
		}

		return res;
	}

	private boolean checkSmallInfoValid()
	{
		// A null node passes this name check and goes on to the attribute checks.
		if (m_Node != null && !NodeEx.getName( m_Node).equals( "serverinfo"))
		{
			m_Error = Messages.ServerInformation_20;
			return false;
		}
		if (!NodeEx.hasAttribute( m_Node, "state"))
		{
			m_Error = Messages.ServerInformation_22;
			return false;
		}
		if (!NodeEx.hasAttribute( m_Node, "type"))
		{
			m_Error = Messages.ServerInformation_24;
			return false;
		}

		Node loc = NodeEx.find( m_Node, "location");
		if (loc != null)
		{
			if (!NodeEx.hasAttribute( loc, "url"))
			{
				m_Error = Messages.ServerInformation_27;
				return false;
			}
			try
			{
				// On success the location URL overwrites m_Url, and it stays overwritten even if
				// the later version or name check fails.
				if (NodeEx.hasAttribute( loc, "url"))
					m_Url = new URL( NodeEx.getAttribute( loc, "url"));
			} catch (MalformedURLException e)
			{
				m_Error = MessageFormat.format( Messages.ServerInformation_30, 
					new String[]{NodeEx.getAttribute( loc, "url")});
				return false;
			}
		}

		return true;
	}
}
