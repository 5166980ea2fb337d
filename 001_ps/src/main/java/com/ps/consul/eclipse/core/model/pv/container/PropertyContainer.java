/*
 * Wraps an existing property container so that callers see one object while every operation acts
 * on the wrapped instance, which is handed to the superclass constructor and also kept in
 * m_Object. Methods that change properties, the lifecycle methods and XML reading test the wrapped
 * object's runtime type against ConsulModel, Restriction, Element and Relation in that order, then
 * call the matching class's method. Reads, lookups, XML writing, adapters and the ID go straight
 * through the interface. When no tested type matches, changing calls do nothing and
 * value-returning ones fall back to null or the shared factory.
 */
package com.ps.consul.eclipse.core.model.pv.container;

import com.ps.consul.eclipse.core.internal.model.compatibility.container.InternalPropertyContainer;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVPropertyContainer;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class PropertyContainer
	extends InternalPropertyContainer
	implements IPVPropertyContainer
{
	/**
	 * The container every call is forwarded to; it is private, set once in the constructor and
	 * never reassigned, so the wrapper's state is the wrapped object's state.
	 */
	private IPVPropertyContainer m_Object = null;

	/**
	 * The same object goes to the superclass constructor and then into m_Object; the field is
	 * assigned only after super returns.
	 */
	public PropertyContainer(
		IPVPropertyContainer copy)
	{
		super(
			copy);
		this.m_Object = copy;
	}

	/**
	 * Dispatches on the wrapped object's runtime type; the checks run in a fixed order so the
	 * first matching class wins, and a container of none of the four types makes this call a
	 * silent no-op.
	 */
	public void refreshProperty(
		IPVProperty item,
		IPVProperty old)
	{
		if (this.m_Object instanceof ConsulModel)
		{
			((ConsulModel) this.m_Object).refreshProperty(
				item,
				old);
		}
		else if (this.m_Object instanceof Restriction)
		{
			((Restriction) this.m_Object).refreshProperty(
				item,
				old);
		}
		else if (this.m_Object instanceof Element)
		{
			((Element) this.m_Object).refreshProperty(
				item,
				old);
		}
		else if (this.m_Object instanceof Relation)
		{
			((Relation) this.m_Object).refreshProperty(
				item,
				old);
		}
	}

	/**
	 * Returns what the matching class's addProperty returns; for example, wrapping an Element
	 * forwards item to Element.addProperty and hands back its Property, while wrapping any other
	 * implementation of the interface returns null without forwarding item.
	 */
	public Property addProperty(
		IPVProperty item)
	{
		if (this.m_Object instanceof ConsulModel)
		{
			return ((ConsulModel) this.m_Object).addProperty(
				item);
		}
		else if (this.m_Object instanceof Restriction)
		{
			return ((Restriction) this.m_Object).addProperty(
				item);
		}
		else if (this.m_Object instanceof Element)
		{
			return ((Element) this.m_Object).addProperty(
				item);
		}
		else if (this.m_Object instanceof Relation)
		{
			return ((Relation) this.m_Object).addProperty(
				item);
		}

		return null;
	}

	/**
	 * Same dispatch as the one-argument form, passing prev through unchanged so the wrapped class
	 * decides where item goes relative to it; null comes back when no tested type matches.
	 */
	public Property addProperty(
		IPVProperty item,
		IPVProperty prev)
	{
		if (this.m_Object instanceof ConsulModel)
		{
			return ((ConsulModel) this.m_Object).addProperty(
				item,
				prev);
		}
		else if (this.m_Object instanceof Restriction)
		{
			return ((Restriction) this.m_Object).addProperty(
				item,
				prev);
		}
		else if (this.m_Object instanceof Element)
		{
			return ((Element) this.m_Object).addProperty(
				item,
				prev);
		}
		else if (this.m_Object instanceof Relation)
		{
			return ((Relation) this.m_Object).addProperty(
				item,
				prev);
		}

		return null;
	}

	/**
	 * Returns nothing, so callers cannot tell from here whether the move was forwarded or the
	 * wrapped type was unmatched.
	 */
	public void moveProperty(
		IPVProperty item,
		IPVProperty prev)
	{
		if (this.m_Object instanceof ConsulModel)
		{
			((ConsulModel) this.m_Object).moveProperty(
				item,
				prev);
		}
		else if (this.m_Object instanceof Restriction)
		{
			((Restriction) this.m_Object).moveProperty(
				item,
				prev);
		}
		else if (this.m_Object instanceof Element)
		{
			((Element) this.m_Object).moveProperty(
				item,
				prev);
		}
		else if (this.m_Object instanceof Relation)
		{
			((Relation) this.m_Object).moveProperty(
				item,
				prev);
		}
	}

	/**
	 * Only item is forwarded; any other container type ignores the call.
	 */
	public void moveupProperty(
		IPVProperty item)
	{
		if (this.m_Object instanceof ConsulModel)
		{
			((ConsulModel) this.m_Object).moveupProperty(
				item);
		}
		else if (this.m_Object instanceof Restriction)
		{
			((Restriction) this.m_Object).moveupProperty(
				item);
		}
		else if (this.m_Object instanceof Element)
		{
			((Element) this.m_Object).moveupProperty(
				item);
		}
		else if (this.m_Object instanceof Relation)
		{
			((Relation) this.m_Object).moveupProperty(
				item);
		}
	}

	/**
	 * Null comes back when the wrapped type is none of the four, so a null result does not by
	 * itself mean item was absent.
	 */
	public Property remProperty(
		IPVProperty item)
	{
		if (this.m_Object instanceof ConsulModel)
		{
			return ((ConsulModel) this.m_Object).remProperty(
				item);
		}
		else if (this.m_Object instanceof Restriction)
		{
			return ((Restriction) this.m_Object).remProperty(
				item);
		}
		else if (this.m_Object instanceof Element)
		{
			return ((Element) this.m_Object).remProperty(
				item);
		}
		else if (this.m_Object instanceof Relation)
		{
			return ((Relation) this.m_Object).remProperty(
				item);
		}

		return null;
	}

	/**
	 * These lookups need no type test because the interface declares them; should m_Object be null
	 * they throw NullPointerException, whereas the instanceof-based methods would take their
	 * fallback path.
	 */
	public boolean hasPropertyList(
		)
	{
		return this.m_Object.hasPropertyList();
	}

	public List<IPVProperty> getPropertyList(
		)
	{
		return this.m_Object.getPropertyList();
	}

	public boolean hasPropertyWithID(
		ID value)
	{
		return this.m_Object.hasPropertyWithID(
			value);
	}

	public IPVProperty getPropertyWithID(
		ID value)
	{
		return this.m_Object.getPropertyWithID(
			value);
	}

	public IPVProperty getFirstProperty(
		)
	{
		return this.m_Object.getFirstProperty();
	}

	public boolean hasPropertyWithName(
		String value)
	{
		return this.m_Object.hasPropertyWithName(
			value);
	}

	public IPVProperty getPropertyWithName(
		String value)
	{
		return this.m_Object.getPropertyWithName(
			value);
	}

	/**
	 * Unlike the other dispatchers, the fallback is never null: an unmatched container gets the
	 * shared instance from ModelFactory.getInstance().
	 */
	public ModelFactory getFactory()
	{
		if (this.m_Object instanceof ConsulModel)
		{
			return ((ConsulModel) this.m_Object).getFactory();
		}
		else if (this.m_Object instanceof Restriction)
		{
			return ((Restriction) this.m_Object).getFactory();
		}
		else if (this.m_Object instanceof Element)
		{
			return ((Element) this.m_Object).getFactory();
		}
		else if (this.m_Object instanceof Relation)
		{
			return ((Relation) this.m_Object).getFactory();
		}

		return ModelFactory.getInstance();
	}
	
	public void reset()
	{
		if (this.m_Object instanceof ConsulModel)
		{
			((ConsulModel) this.m_Object).reset();
		}
		else if (this.m_Object instanceof Restriction)
		{
			((Restriction) this.m_Object).reset();
		}
		else if (this.m_Object instanceof Element)
		{
			((Element) this.m_Object).reset();
		}
		else if (this.m_Object instanceof Relation)
		{
			((Relation) this.m_Object).reset();
		}
	}
	
	public void refresh(
		)
	{
		if (this.m_Object instanceof ConsulModel)
		{
			((ConsulModel) this.m_Object).refresh();
		}
		else if (this.m_Object instanceof Restriction)
		{
			((Restriction) this.m_Object).refresh();
		}
		else if (this.m_Object instanceof Element)
		{
			((Element) this.m_Object).refresh();
		}
		else if (this.m_Object instanceof Relation)
		{
			((Relation) this.m_Object).refresh();
		}
	}

	public void dispose(
		)
	{
		if (this.m_Object instanceof ConsulModel)
		{
			((ConsulModel) this.m_Object).dispose();
		}
		else if (this.m_Object instanceof Restriction)
		{
			((Restriction) this.m_Object).dispose();
		}
		else if (this.m_Object instanceof Element)
		{
			((Element) this.m_Object).dispose();
		}
		else if (this.m_Object instanceof Relation)
		{
			((Relation) this.m_Object).dispose();
		}
	}

	/**
	 * synchronized locks this wrapper, not the wrapped object, so it does not exclude code that
	 * calls getCache on the wrapped container directly.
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
	 * With an empty body, setting a parent through the wrapper stores nothing and changes nothing.
	 */
	protected void setParentContainer(
		IPVIdentifiable parent)
	{
		// the parent is taken from the wrapped object
	}

	/**
	 * Returns null for an unmatched type, the same fallback as the add and remove methods.
	 */
	public ID getObjectContainerID(
		)
	{
		if (this.m_Object instanceof ConsulModel)
		{
			return ((ConsulModel) this.m_Object).getObjectContainerID();
		}
		else if (this.m_Object instanceof Restriction)
		{
			return ((Restriction) this.m_Object).getObjectContainerID();
		}
		else if (this.m_Object instanceof Element)
		{
			return ((Element) this.m_Object).getObjectContainerID();
		}
		else if (this.m_Object instanceof Relation)
		{
			return ((Relation) this.m_Object).getObjectContainerID();
		}
		
		return null;
	}
	
	/**
	 * Forwards object to the matching class's fromObject; the wrapper keeps no state of its own
	 * for it to update.
	 */
	public void fromObject(
		IPVIdentifiable object)
	{
		if (this.m_Object instanceof ConsulModel)
		{
			((ConsulModel) this.m_Object).fromObject(
				object);
		}
		else if (this.m_Object instanceof Restriction)
		{
			((Restriction) this.m_Object).fromObject(
				object);
		}
		else if (this.m_Object instanceof Element)
		{
			((Element) this.m_Object).fromObject(
				object);
		}
		else if (this.m_Object instanceof Relation)
		{
			((Relation) this.m_Object).fromObject(
				object);
		}
	}

	/**
	 * Serialization delegates straight through the interface, so the output is the wrapped
	 * object's XML whichever type it is.
	 */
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
	 * Reading XML, unlike writing it, is dispatched by type, so reading into an unmatched
	 * container does nothing while writing one still works.
	 */
	public void fromXML(
		Node parent)
	{
		if (this.m_Object instanceof ConsulModel)
		{
			((ConsulModel) this.m_Object).fromXML(
				parent);
		}
		else if (this.m_Object instanceof Restriction)
		{
			((Restriction) this.m_Object).fromXML(
				parent);
		}
		else if (this.m_Object instanceof Element)
		{
			((Element) this.m_Object).fromXML(
				parent);
		}
		else if (this.m_Object instanceof Relation)
		{
			((Relation) this.m_Object).fromXML(
				parent);
		}
	}

	/**
	 * The raw Class parameter is why the unchecked warning is suppressed; the lookup itself is the
	 * wrapped object's.
	 */
	@SuppressWarnings("unchecked")
	public Object getAdapter(
		Class adapter)
	{
		return this.m_Object.getAdapter(
			adapter);
	}

	public ID getID(
		)
	{
		return this.m_Object.getID();
	}
}
