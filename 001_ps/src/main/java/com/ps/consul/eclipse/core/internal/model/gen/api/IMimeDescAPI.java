/*
 * Declares the MIME description contract, extending IPVRestrictable. It has an ID and optional
 * restriction ID, a MIME type, and optional language, encoding and content, with model, parent,
 * cache and XML output.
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

public interface IMimeDescAPI extends IPVRestrictable
{
	public ID getID();
	public ID getRestrictionID();
	public boolean hasRestrictionID();

	/**
	 * Each optional text field below is a String getter paired with a boolean has-check, and the
	 * MIME type alone has none.
	 */
	public String getMimeType();

	public String getLang();
	public boolean hasLang();

	public String getEncoding();
	public boolean hasEncoding();

	public String getContent();
	public boolean hasContent();

	public IPVModel getModelContainer();
	public IPVIdentifiable getParentContainer();
	public Map<Object,Object> getCache();

	/**
	 * Besides the DOM form, four text outputs exist: to a StringBuffer or to an OutputStream, each
	 * with or without an encoding name.
	 */
	public void toXML(Node parent);
	public void toXMLString(StringBuffer buffer);
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException;
	public void toXMLStream(OutputStream stream) throws IOException;
	public void toXMLStream(OutputStream stream, String encoding) throws IOException;
}
