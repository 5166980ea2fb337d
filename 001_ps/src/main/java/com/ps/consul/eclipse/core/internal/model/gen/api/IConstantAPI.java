/*
 * Declares a read and serialize contract for a constant value that extends IPVValue. It carries an
 * ID, an optional restriction ID and type, and String content, plus its model, parent, cache map
 * and XML output forms.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVValue;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.w3c.dom.Node;

public interface IConstantAPI extends IPVValue
{
	public ID getID();
	public ID getRestrictionID();
	public boolean hasRestrictionID();

	public String getType();
	public boolean hasType();

	/**
	 * Content has no paired has-check, unlike the type and restriction ID above.
	 */
	public String getContent();

	public IPVModel getModelContainer();
	public IPVIdentifiable getParentContainer();
	public Map<Object,Object> getCache();

	public void toXML(Node parent);
	public void toXMLString(StringBuffer buffer);
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException;
	public void toXMLStream(OutputStream stream) throws IOException;
	public void toXMLStream(OutputStream stream, String encoding) throws IOException;
}
