/*
 * Declares a handler that maps an XML DOM request node to a reply node.
 */
package com.ps.consul.eclipse.core;

import org.w3c.dom.Node;

/**
 * <b>Internal Use Only!</b>
 * 
 */
public interface IServerRequestHandler
{
	Node request(Node params);
}
