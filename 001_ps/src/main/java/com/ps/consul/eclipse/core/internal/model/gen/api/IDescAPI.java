/*
 * Declares a description that extends IPVMimeDesc, with the same accessors as the MIME description
 * API in this package. It has an ID and optional restriction ID, a MIME type, and optional
 * language, encoding and content Strings, plus model, parent, cache and XML output.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVMimeDesc;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.w3c.dom.Node;

public interface IDescAPI extends IPVMimeDesc
{
	public ID getID();
	public ID getRestrictionID();
	public boolean hasRestrictionID();

	/**
	 * The MIME type is the one text field here with no has-check, while lang, encoding and content
	 * each have one.
	 */
	public String getMimeType();

	public String getLang();
	public boolean hasLang();

	/**
	 * This encoding is a String value the description returns, a separate member from the encoding
	 * argument taken by toXMLString and toXMLStream.
	 */
	public String getEncoding();
	public boolean hasEncoding();

	public String getContent();
	public boolean hasContent();

	public IPVModel getModelContainer();
	public IPVIdentifiable getParentContainer();
	public Map<Object,Object> getCache();

	public void toXML(Node parent);
	public void toXMLString(StringBuffer buffer);
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException;
	public void toXMLStream(OutputStream stream) throws IOException;
	public void toXMLStream(OutputStream stream, String encoding) throws IOException;
}
