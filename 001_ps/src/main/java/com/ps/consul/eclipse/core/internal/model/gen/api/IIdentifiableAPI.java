/*
 * Declares the minimal identity contract on top of IAdaptable. It offers an ID, the owning model
 * and parent, a cache map, and the XML output forms that the other APIs in this package repeat.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.w3c.dom.Node;

public interface IIdentifiableAPI extends IAdaptable
{
	public ID getID();

	public IPVModel getModelContainer();
	public IPVIdentifiable getParentContainer();
	public Map<Object,Object> getCache();

	/**
	 * toXML returns nothing and writes into a DOM Node, so the caller supplies the parent node.
	 */
	public void toXML(Node parent);
	public void toXMLString(StringBuffer buffer);
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException;
	public void toXMLStream(OutputStream stream) throws IOException;
	public void toXMLStream(OutputStream stream, String encoding) throws IOException;
}
