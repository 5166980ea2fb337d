/*
 * Declares a description-holder contract on top of Eclipse's IAdaptable, with no ID getter of its
 * own. Descriptions are reachable as a List, by ID or as a first item, alongside the model,
 * parent, cache map and XML output shared by the other APIs here.
 */
package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.w3c.dom.Node;

/**
 * Through IAdaptable, implementations also answer getAdapter requests from the Eclipse runtime.
 */
public interface IDescriptableAPI extends IAdaptable
{
	public boolean hasDescList();
	public List<IPVDesc> getDescList();
	public boolean hasDescWithID(ID id);
	public IPVDesc getDescWithID(ID id);
	public IPVDesc getFirstDesc();

	public IPVModel getModelContainer();
	public IPVIdentifiable getParentContainer();
	public Map<Object,Object> getCache();

	public void toXML(Node parent);
	public void toXMLString(StringBuffer buffer);
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException;
	public void toXMLStream(OutputStream stream) throws IOException;
	public void toXMLStream(OutputStream stream, String encoding) throws IOException;
}
