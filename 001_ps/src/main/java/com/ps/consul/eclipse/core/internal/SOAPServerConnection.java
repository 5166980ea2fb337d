/*
 * Server-side SOAP connection: it sends a request Element as a literal XML parameter to the core
 * object URI with a timeout, and reports SOAP transport failures as CoreException. The check
 * method builds a fixed request document and sends it through the same path to a local endpoint,
 * printing the content of the reply.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.Messages;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Parameter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * specialization of the SOAPCoreConnection base class for the serverconnection.
 */
public class SOAPServerConnection extends SOAPCoreConnection
{
	// const 
	public static int DEFAULT_TIMEOUT = 20000;
	
	// member
	private Integer	m_Timeout = null;
	
	public SOAPServerConnection() { }
	public SOAPServerConnection( int timeout) 
	{
		// The int is autoboxed. A null m_Timeout (the no-argument constructor) means
		// DEFAULT_TIMEOUT, which is chosen again on every call in generalCall.
		m_Timeout = timeout;
	}

	protected Object generalCall( String method, Element arg, URL url)
		throws CoreException
	{
		Parameter 	parameter = new Parameter( 
			"Request", Element.class, arg, 
			"http://xml.apache.org/xml-soap/literalxml");
		Parameter[]	parameters = new Parameter[] { parameter};
		Object res = null;

		try
		{
			// The parameter is encoded as literal XML, while the call's encoding style is standard
			// SOAP encoding. Without an explicit timeout, 20000 is passed to the call.
			res = call( method, CORE_OBJECT_URI, 
				"http://schemas.xmlsoap.org/soap/encoding/", 
				m_Timeout == null ? DEFAULT_TIMEOUT : m_Timeout.intValue(), 
				parameters, url);
		} catch(SOAPException e)
		{
			// A SOAPException is reported with code 0x1105 and a message carrying the URL and the
			// exception text. A server fault is different: it is already turned into a
			// CoreException with code 0x104 in the base class.
			String		id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
			int			code = 0x1105;
			IStatus stat = new Status( IStatus.ERROR, id, code, MessageFormat.format(
				Messages.SOAPServerConnection_1,
				new String[]{url.toString(), e.getMessage()}), null);
			throw new CoreException( stat);					
		}			
		return res;
	}

	public void check()
	{
		String 			method = "session";
		// Builds <action name="open"><arg type="string">foo bar</arg></action> as the document
		// root and sends it as the "session" method.
		DocumentEx		doc = new DocumentEx();	
		try
		{
			doc.create();
		} catch(ParserConfigurationException e1)
		{
			Logger.log( e1);
		}
		Node			n = doc.createNode( "action");
		Node			n2 = doc.createNode( "arg");
		NodeEx.setAttribute( n, "name", "open");
		NodeEx.setAttribute( n2, "type", "string");
		NodeEx.setContent( n2, "foo bar");
		n.appendChild( n2);
		doc.setRootNode( n);		
		try
		{
			URL url = null;
			try
			{
				url = new URL("http://localhost:4711");
			} catch( MalformedURLException e2)
			{
				Logger.log( e2);
			}
			
			// Both server faults and SOAP failures arrive here as CoreException and are only
			// logged, so check itself never throws a checked exception.
			Node res = call( 
				method, 
				(Element)doc.getRootNode(), url);
			System.out.println( NodeEx.getContent( res));
		} catch (CoreException e) 
		{
			Logger.log( e);
		}
	}
}
