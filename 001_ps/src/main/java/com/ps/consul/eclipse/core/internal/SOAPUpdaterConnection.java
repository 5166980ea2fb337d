/*
 * Updater-side SOAP connection: it wraps the request Element as a literal XML parameter and sends
 * it through the base class call. Literal XML is also the call's encoding style, and no timeout is
 * set. SOAP failures become a CoreException with code 0x1205.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.Messages;

import java.net.URL;
import java.text.MessageFormat;

import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Parameter;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;

/**
 * Specialization for the updater connection
 */
public class SOAPUpdaterConnection extends SOAPCoreConnection
{
	protected Object generalCall( String method, Element arg, URL url)
		throws CoreException
	{
		Parameter 	parameter = new Parameter( 
			"Request", Element.class, arg, 
			"http://xml.apache.org/xml-soap/literalxml");
		Parameter[] parameters = new Parameter[] { parameter};
		Object res = null;

		try
		{
			res = call( method, CORE_OBJECT_URI, 
					"http://xml.apache.org/xml-soap/literalxml", 
					NO_TIMEOUT, parameters, url);
		} catch(SOAPException e)
		{
			String 		id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
			int			code = 0x1205;
			// The message carries only the exception text, not the target URL.
			IStatus 	stat = new Status( IStatus.ERROR, id, code, MessageFormat.format(
				Messages.SOAPUpdaterConnection_1,
				new String[]{e.getMessage()}), null);
			throw new CoreException( stat);				
		}
		
		return res;
	}
}
