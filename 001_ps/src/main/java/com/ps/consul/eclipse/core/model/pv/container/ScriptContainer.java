/*
 * Wraps an existing script container so every operation acts on that instance, which is also
 * passed to the superclass constructor. Script edits, the lifecycle methods, fromObject and
 * fromXML check whether the wrapped object is a Restriction, then a Calculate, and call that
 * class's method. List reads, lookups, XML writing, the cache, adapters and the ID use the
 * interface directly. An unmatched type makes changing calls do nothing, makes add, remove and
 * getObjectContainerID return null, and makes getFactory return the shared factory.
 */
package com.ps.consul.eclipse.core.model.pv.container;

import com.ps.consul.eclipse.core.internal.model.compatibility.container.InternalScriptContainer;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVScriptContainer;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.pv.data.Calculate;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.consul.eclipse.core.model.pv.data.Script;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class ScriptContainer
	extends InternalScriptContainer
	implements IPVScriptContainer
{
	/**
	 * Assigned once after super returns and not changed later.
	 */
	private IPVScriptContainer m_Object = null;

	public ScriptContainer(
		IPVScriptContainer copy)
	{
		super(
			copy);
		this.m_Object = copy;
	}

	/**
	 * Restriction is tested before Calculate, so an object matching both would go to Restriction;
	 * any other type ignores the call.
	 */
	public void refreshScript(
		IPVScript item,
		IPVScript old)
	{
		if (this.m_Object instanceof Restriction)
		{
			((Restriction) this.m_Object).refreshScript(
				item,
				old);
		}
		else if (this.m_Object instanceof Calculate)
		{
			((Calculate) this.m_Object).refreshScript(
				item,
				old);
		}
	}

	/**
	 * For example, wrapping a Calculate returns the Script produced by Calculate.addScript;
	 * wrapping another implementation returns null and item is forwarded nowhere.
	 */
	public Script addScript(
		IPVScript item)
	{
		if (this.m_Object instanceof Restriction)
		{
			return ((Restriction) this.m_Object).addScript(
				item);
		}
		else if (this.m_Object instanceof Calculate)
		{
			return ((Calculate) this.m_Object).addScript(
				item);
		}

		return null;
	}

	/**
	 * prev is passed through unchanged; placement relative to it is left to the wrapped class.
	 */
	public Script addScript(
		IPVScript item,
		IPVScript prev)
	{
		if (this.m_Object instanceof Restriction)
		{
			return ((Restriction) this.m_Object).addScript(
				item,
				prev);
		}
		else if (this.m_Object instanceof Calculate)
		{
			return ((Calculate) this.m_Object).addScript(
				item,
				prev);
		}

		return null;
	}

	public void moveScript(
		IPVScript item,
		IPVScript prev)
	{
		if (this.m_Object instanceof Restriction)
		{
			((Restriction) this.m_Object).moveScript(
				item,
				prev);
		}
		else if (this.m_Object instanceof Calculate)
		{
			((Calculate) this.m_Object).moveScript(
				item,
				prev);
		}
	}

	public void moveupScript(
		IPVScript item)
	{
		if (this.m_Object instanceof Restriction)
		{
			((Restriction) this.m_Object).moveupScript(
				item);
		}
		else if (this.m_Object instanceof Calculate)
		{
			((Calculate) this.m_Object).moveupScript(
				item);
		}
	}

	/**
	 * Null also comes back for an unmatched wrapped type, whatever item is.
	 */
	public Script remScript(
		IPVScript item)
	{
		if (this.m_Object instanceof Restriction)
		{
			return ((Restriction) this.m_Object).remScript(
				item);
		}
		else if (this.m_Object instanceof Calculate)
		{
			return ((Calculate) this.m_Object).remScript(
				item);
		}

		return null;
	}

	/**
	 * Interface calls need no type test; should m_Object be null they throw NullPointerException
	 * while the dispatching methods fall back instead.
	 */
	public boolean hasScriptList(
		)
	{
		return this.m_Object.hasScriptList();
	}

	public List<IPVScript> getScriptList(
		)
	{
		return this.m_Object.getScriptList();
	}

	public boolean hasScriptWithID(
		ID value)
	{
		return this.m_Object.hasScriptWithID(
			value);
	}

	public IPVScript getScriptWithID(
		ID value)
	{
		return this.m_Object.getScriptWithID(
			value);
	}

	public IPVScript getFirstScript(
		)
	{
		return this.m_Object.getFirstScript();
	}

	/**
	 * Never null: the fallback is ModelFactory.getInstance().
	 */
	public ModelFactory getFactory()
	{
		if (this.m_Object instanceof Restriction)
		{
			return ((Restriction) this.m_Object).getFactory();
		}
		else if (this.m_Object instanceof Calculate)
		{
			return ((Calculate) this.m_Object).getFactory();
		}

		return ModelFactory.getInstance();
	}
	
	public void reset()
	{
		if (this.m_Object instanceof Restriction)
		{
			((Restriction) this.m_Object).reset();
		}
		else if (this.m_Object instanceof Calculate)
		{
			((Calculate) this.m_Object).reset();
		}
	}
	
	public void refresh(
		)
	{
		if (this.m_Object instanceof Restriction)
		{
			((Restriction) this.m_Object).refresh();
		}
		else if (this.m_Object instanceof Calculate)
		{
			((Calculate) this.m_Object).refresh();
		}
	}

	public void dispose(
		)
	{
		if (this.m_Object instanceof Restriction)
		{
			((Restriction) this.m_Object).dispose();
		}
		else if (this.m_Object instanceof Calculate)
		{
			((Calculate) this.m_Object).dispose();
		}
	}
	
	/**
	 * synchronized takes this wrapper's monitor only, not the wrapped container's.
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
	 * A parent set here is discarded; getParentContainer asks the wrapped object.
	 */
	protected void setParentContainer(
		IPVIdentifiable parent)
	{
		// the parent is taken from the wrapped object
	}

	/**
	 * Null for an unmatched type, matching the add and remove fallbacks.
	 */
	public ID getObjectContainerID(
		)
	{
		if (this.m_Object instanceof Restriction)
		{
			return ((Restriction) this.m_Object).getObjectContainerID();
		}
		else if (this.m_Object instanceof Calculate)
		{
			return ((Calculate) this.m_Object).getObjectContainerID();
		}

		return null;
	}

	public void fromObject(
		IPVIdentifiable object)
	{
		if (this.m_Object instanceof Restriction)
		{
			((Restriction) this.m_Object).fromObject(
				object);
		}
		else if (this.m_Object instanceof Calculate)
		{
			((Calculate) this.m_Object).fromObject(
				object);
		}
	}

	/**
	 * Writing works for any wrapped type since it goes through the interface.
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
	 * Reading is limited to the two tested types; for any other type the call does nothing.
	 */
	public void fromXML(
		Node parent)
	{
		if (this.m_Object instanceof Restriction)
		{
			((Restriction) this.m_Object).fromXML(
				parent);
		}
		else if (this.m_Object instanceof Calculate)
		{
			((Calculate) this.m_Object).fromXML(
				parent);
		}
	}

	/**
	 * The suppression covers the raw Class parameter; the adapter lookup is the wrapped object's.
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
