/*
 * Declares the named-object contract, extending IPVRestrictable, with an ID, an optional
 * restriction ID and a name. It also carries the shared model, parent, cache and XML members.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.w3c.dom.Node;

public interface INameableAPI extends IPVRestrictable
{
	public ID getID();
	public ID getRestrictionID();
	public boolean hasRestrictionID();

	/**
	 * getName is paired with hasName, the same has/get shape used for the restriction ID above.
	 */
	public String getName();
	public boolean hasName();

	public IPVModel getModelContainer();
	public IPVIdentifiable getParentContainer();
	public Map<Object,Object> getCache();

	public void toXML(Node parent);
	public void toXMLString(StringBuffer buffer);
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException;
	public void toXMLStream(OutputStream stream) throws IOException;
	public void toXMLStream(OutputStream stream, String encoding) throws IOException;
}
