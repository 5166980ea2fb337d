/*
 * Declares the restrictable contract, extending IPVIdentifiable, which adds an optional
 * restriction ID to the identity members. It also carries the shared model, parent, cache and XML
 * output.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.w3c.dom.Node;

public interface IRestrictableAPI extends IPVIdentifiable
{
	public ID getID();
	/**
	 * The restriction ID is an ID paired with hasRestrictionID, and the nameable, MIME description
	 * and restriction set APIs here extend IPVRestrictable and declare this pair again.
	 */
	public ID getRestrictionID();
	public boolean hasRestrictionID();

	public IPVModel getModelContainer();
	public IPVIdentifiable getParentContainer();
	public Map<Object,Object> getCache();

	public void toXML(Node parent);
	public void toXMLString(StringBuffer buffer);
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException;
	public void toXMLStream(OutputStream stream) throws IOException;
	public void toXMLStream(OutputStream stream, String encoding) throws IOException;
}
