/*
 * Wraps an existing restrictable object so every call acts on that instance, which is also given
 * to the superclass constructor. Getters, hasRestrictionID, the cache, the container accessors and
 * XML writing go through the IPVRestrictable interface, while setters, the lifecycle methods,
 * fromObject and fromXML cast the wrapped object to BaseRestrictable first.
 */
package com.ps.consul.eclipse.core.model.pv.container;

import com.ps.consul.eclipse.core.internal.model.compatibility.container.InternalRestrictable;
import com.ps.consul.eclipse.core.internal.model.gen.BaseRestrictable;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.w3c.dom.Node;

public class Restrictable
	extends InternalRestrictable
	implements IPVRestrictable
{
	private IPVRestrictable m_Object = null;

	public Restrictable(
		IPVRestrictable copy)
	{
		super(
			copy);
		this.m_Object = copy;
	}

	public ID getID(
		)
	{
		return this.m_Object.getID();
	}

	/**
	 * The cast means the wrapped object must be a BaseRestrictable for any setter or lifecycle
	 * call; otherwise a ClassCastException is thrown, though the interface getters still work.
	 */
	public ID setID(
		ID value)
	{
		return ((BaseRestrictable) this.m_Object).setID(
			value);
	}

	public ID getRestrictionID(
		)
	{
		return this.m_Object.getRestrictionID();
	}

	public ID setRestrictionID(
		ID value)
	{
		return ((BaseRestrictable) this.m_Object).setRestrictionID(
			value);
	}

	public boolean hasRestrictionID(
		)
	{
		return this.m_Object.hasRestrictionID();
	}

	public ID unsetRestrictionID(
		)
	{
		return ((BaseRestrictable) this.m_Object).unsetRestrictionID();
	}

	public ModelFactory getFactory()
	{
		return ((BaseRestrictable) this.m_Object).getFactory();
	}

	public void reset()
	{
		((BaseRestrictable) this.m_Object).reset();
	}

	public void refresh(
		)
	{
		((BaseRestrictable) this.m_Object).refresh();
	}

	public void dispose(
		)
	{
		((BaseRestrictable) this.m_Object).dispose();
	}

	/**
	 * Locks this wrapper rather than the wrapped object, so it does not exclude direct callers of
	 * the wrapped getCache.
	 */
	public synchronized Map<Object, Object> getCache(
		)
	{
		return this.m_Object.getCache();
	}

	public IPVModel getModelContainer(
		)
	{
		return this.m_Object.getModelContainer();
	}

	public IPVIdentifiable getParentContainer(
		)
	{
		return this.m_Object.getParentContainer();
	}

	/**
	 * Empty body: a parent passed in here is dropped and getParentContainer keeps reporting the
	 * wrapped object's parent.
	 */
	protected void setParentContainer(
		IPVIdentifiable parent)
	{
		// the parent is taken from the wrapped object
	}

	public ID getObjectContainerID(
		)
	{
		return ((BaseRestrictable) this.m_Object).getObjectContainerID();
	}
	
	public void fromObject(
		IPVIdentifiable object)
	{
		((BaseRestrictable) this.m_Object).fromObject(
			object);
	}

	public void toXML(
		Node parent)
	{
		this.m_Object.toXML(
			parent);
	}

	public void toXMLString(
		StringBuffer buffer)
	{
		this.m_Object.toXMLString(
			buffer);
	}

	public void toXMLString(
		StringBuffer buffer,
		String encoding) throws UnsupportedEncodingException
	{
		this.m_Object.toXMLString(
			buffer,
			encoding);
	}

	public void toXMLStream(
		OutputStream stream) throws IOException
	{
		this.m_Object.toXMLStream(
			stream);
	}

	public void toXMLStream(
		OutputStream stream,
		String encoding) throws IOException
	{
		this.m_Object.toXMLStream(
			stream,
			encoding);
	}

	/**
	 * Reading goes through the BaseRestrictable cast while writing goes through the interface, so
	 * an object that is not a BaseRestrictable can be written but not read into.
	 */
	public void fromXML(
		Node parent)
	{
		((BaseRestrictable) this.m_Object).fromXML(
			parent);
	}
}
