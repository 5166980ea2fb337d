/*
 * Builds Apache SOAP RPC calls and turns their outcome into either a return value or an Eclipse
 * CoreException. Subclasses implement generalCall, which wraps the request Element as a parameter
 * and passes it to the protected call method. That method runs buildCall and then invokeCall. The
 * public call entry point only casts whatever generalCall returns to an Element.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreConnection;
import com.ps.consul.eclipse.core.Messages;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Vector;

import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Element;

/**
 * general stuff for SOAPConnections
 *  
 */
public abstract class SOAPCoreConnection implements ICoreConnection
{
	// const
	// general
	protected static int NO_TIMEOUT = -1;

	// URIs
	protected static String CORE_OBJECT_URI = 
		"http://www.vendor.example/consul/core";
	protected static String UPDATE_OBJECT_URI = 
		"http://www.vendor.example/consul/update";

	/**
	 * Creates a fresh Call for each request. The timeout is applied only when it differs from
	 * NO_TIMEOUT (-1), so passing -1 leaves the library's own default in place. The parameters are
	 * copied into a Vector because Call takes them that way.
	 */
	private Call buildCall( String method, String objectURI, 
		String encodingURI, int timeout, Parameter[] parameters)
	{
		Call 		call = new Call();				
		call.setMethodName( method);
		call.setTargetObjectURI( objectURI);
		call.setEncodingStyleURI( encodingURI);
		if (timeout != NO_TIMEOUT)
		{
			call.setTimeout( timeout);
		}
	
		Vector		params = new Vector();		
		params.addAll( Arrays.asList( parameters));
		call.setParams( params);
		
		return call;
	}
	
	private Object invokeCall( URL url, Call call )
		throws CoreException, SOAPException
	{
		Object		res = null;
		// The call is invoked with an empty SOAPAction value.
		Response 	response = call.invoke( url, "");
		if (!response.generatedFault()) 
		{
			Parameter	retValue = response.getReturnValue();
			res = retValue.getValue();
		} else
		{
			String		id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
			// A fault reported by the server becomes an ERROR status with code 0x104, whose
			// message is formatted from the target URL and the fault string.
			int			code = 0x104;
			IStatus		stat = new Status( IStatus.ERROR, id, code, MessageFormat.format( 
				Messages.SOAPCoreConnection_3,
				new String[]{url.toString(), response.getFault().getFaultString()}),
				null);
			throw new CoreException( stat);
		}
		
		return res;
	}
	
	protected Object call( String method, String objectURI, 
		String encodingURI, int timeout,
		Parameter[] parameters, URL url)
		throws CoreException, SOAPException
	{
		Object	res = null;
		Call 				call = buildCall( method, objectURI, encodingURI, timeout, parameters);
		res = invokeCall( url, call);
		
		return res;
	}

	protected abstract Object generalCall( String method, Element arg, URL url)
		throws CoreException;
		
	/**
	 * do a soap call
	 * 
	 */
	public Element call(String method, Element arg, URL url) throws CoreException
	{
		// The cast throws ClassCastException if a subclass returns anything other than an Element.
		Element res = (Element)generalCall( method, arg, url);			
		return res;
	}
}
