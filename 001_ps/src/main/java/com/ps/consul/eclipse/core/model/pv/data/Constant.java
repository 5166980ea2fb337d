package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.internal.model.compatibility.InternalConstant;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.object.PooledString;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;
import com.ps.xml.XMLString;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Constant
 * 
 */
public class Constant extends InternalConstant 
{
	/**
	 * ID
	 */
	private String 				m_ID = ID.EMPTY.toString();
	
	/**
	 * Restriction ID
	 */
	private String 				m_RestrictionID = null;
	
	/**
	 * Type
	 */
	private String				m_Type = null;
	
	/**
	 * Content
	 */
	private String				m_Content = "";
	
	/**
	 * Parent
	 */
	private IPVIdentifiable		m_Parent = null;
	
	/**
	 * Caches values
	 */
	private Map<Object, Object>	m_Cache = null;
	
	/**
	 * Constructor
	 */
	public Constant()
	{
		// Replaces the empty-ID default, so every constant made this way has its own ID.
		setID(new ID());
	}
	
	/**
	 * Constructor
	 * 
	 * @param copy Object to be copied
	 */
	public Constant(IPVConstant copy)
	{
		// Unlike the other constructors, a missing ID stays null and no new ID is generated.
		if(copy.getID() != null)
		{
			this.m_ID = copy.getID().toString();
		}
		else
		{
			this.m_ID = null;
		}

		if(copy.getRestrictionID() != null)
		{
			this.m_RestrictionID = copy.getRestrictionID().toString();
		}
		else
		{
			this.m_RestrictionID = null;
		}
		
		this.m_Type = copy.getType();
		this.m_Content = copy.getContent();
	}

	/**
	 * Constructor
	 * 
	 * @param id ID
	 * @param restrictionid Restriction
	 * @param type Type
	 * @param content Content
	 */
	public Constant(ID id, ID restrictionid, String type, String content)
	{
		// Null and empty values count as unset; a fresh ID is generated only when no usable ID was
		// passed.
		if(id != null && !id.equals(ID.EMPTY))
			setID(id);
		if(restrictionid != null && !restrictionid.equals(ID.EMPTY))
			setRestrictionID(restrictionid);
		if(type != null && !type.equals(""))
			setType(type);
		if(content != null && !content.equals(""))
		    setContent(content);
		if(!hasID())
			setID(new ID());
	}

	/**
	 * Constructor
	 * 
	 * @param node Node
	 */
	public Constant(Node node)
	{
		// No parent is set yet here, so fromXML cannot notify a Property.
		fromXML(node);
	}

	/**
	 * Returns the ID
	 *
	 * @return ID
	 */
	public ID getID()
	{
		ID res = null;
		
		if(m_ID != null)
		{
			// A new ID is built on each call; null only when the ID was set to null, the empty ID
			// is returned as such.
			res = new ID(m_ID);
		}
		
		return res;
	}

	/**
	 * Sets the ID
	 *
	 * @param value ID
	 */
	public ID setID(ID value)
	{
		// Setters return the previous value, taken before the field changes.
		ID ret = getID();
		
		if(value != null)
		{
			m_ID = value.toString();
		}
		else
		{
			m_ID = null;
		}
		
		return ret;
	}

	/**
	 * Returns true, if the ID has been set
	 *
	 * @return boolean
	 */
	protected boolean hasID()
	{
		if((m_ID != null) && (!m_ID.equals(ID.EMPTY.toString())))
			return true;
		return false;
	}

	/**
	 * Returns the Restriction ID
	 *
	 * @return ID
	 */
	public ID getRestrictionID()
	{
	    // Never returns null; an unset restriction reads as ID.EMPTY.
	    return (m_RestrictionID != null) ? new ID(m_RestrictionID) : ID.EMPTY;
	}

	/**
	 * Sets the Restriction ID
	 *
	 * @param value ID
	 */
	public ID setRestrictionID(ID value)
	{
		ID ret = getRestrictionID();
		if(value != null)
		{
			m_RestrictionID = value.toString();
		}
		else
		{
			m_RestrictionID = null;
		}
		return ret;
	}

	/**
	 * Returns true, if the Restriction ID has been set
	 *
	 * @return boolean
	 */
	public boolean hasRestrictionID()
	{
		if((m_RestrictionID != null) && (!m_RestrictionID.equals(ID.EMPTY.toString())))
			return true;
		return false;
	}

	/**
	 * Unsets the Restriction ID
	 *
	 * @return ID
	 */
	public ID unsetRestrictionID()
	{
		ID ret = getRestrictionID();
		m_RestrictionID = null;
		return ret;
	}

	/**
	 * Returns the Type
	 *
	 * @return String
	 */
	public String getType()
	{
		// Never returns null; use hasType() to tell unset from empty.
		return (m_Type != null) ? m_Type : "";
	}

	/**
	 * Sets the Type
	 *
	 * @param value String
	 */
	public String setType(String value)
	{
		String ret = getType();
		if(value != null)
		{
			// Type strings are pooled, so equal types share one instance.
			m_Type = PooledString.pool(value);
		}
		else
		{
			m_Type = null;
		}
		return ret;
	}

	/**
	 * Returns true, if the Type has been set
	 *
	 * @return boolean
	 */
	public boolean hasType()
	{
		if((m_Type != null) && (m_Type.equals("") == false))
			return true;
		return false;
	}

	/**
	 * Unsets the Type
	 *
	 * @return String
	 */
	public String unsetType()
	{
		String ret = getType();
		m_Type = null;
		return ret;
	}

	/**
	 * Returns the Content
	 *
	 * @return String
	 */
	public String getContent()
	{
		// May return null after setContent(null), unlike getType().
		return m_Content;
	}

	/**
	 * Sets the Content
	 *
	 * @param value String
	 */
	public String setContent(String value)
	{
		String ret = getContent();
		if(value != null)
		{
			m_Content = value;
		}
		else
		{
			m_Content = null;
		}
		return ret;
	}

	/**
	 * Returns true, if the Content has been set
	 *
	 * @return boolean
	 */
	protected boolean hasContent()
	{
		if((m_Content != null) && (m_Content.equals("") == false))
			return true;
		return false;
	}

	/**
	 * @see com.ps.consul.eclipse.core.internal.model.compatibility.InternalConstant#getFactory()
	 */
	public ModelFactory getFactory()
	{
		return ModelFactory.getInstance();
	}

	/**
	 * @see com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable#clear()
	 */
	protected void clear()
	{
		// Order matters: super.clear() first, then reset() drops the cache, then fields return to
		// their defaults. The ID goes back to the empty ID, so hasID() is false afterwards. The
		// parent is kept; only dispose() drops it.
		super.clear();
		reset();
		m_ID = ID.EMPTY.toString();
		m_RestrictionID = null;
		m_Type = null;
		m_Content = "";
	}

    /**
     * Resets the constant
     */
    public void reset()
    {
        super.reset();
        clearCache();
    }
    
    /**
     * Refreshes the constant
     */
    public void refresh()
    {
        super.refresh();
    }

	/**
     * @see com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable#dispose()
	 */
	public void dispose()
	{
		super.dispose();

		// Clearing before dropping the parent; afterwards getModelContainer() returns null.
		clear();
        m_Parent = null;
	}
	
	/**
	 * Clears the cache
	 */
	private synchronized void clearCache()
	{
		if(m_Cache != null)
		{
			m_Cache.clear();
			// The map is dropped, not just emptied, so the next getCache() allocates a fresh one.
			m_Cache = null;
		}
	}

	/**
	 * Returns the cache
	 * 
	 * @return Map
	 */
	public synchronized Map<Object, Object> getCache()
	{
		// Created lazily; all callers share this map until reset() discards it.
		if(m_Cache == null)
			m_Cache = new HashMap<Object, Object>();
		return m_Cache;
	}

	/**
	 * @see IPVModel#getModelContainer()
	 */
	public IPVModel getModelContainer()
	{
		IPVModel model = (getParentContainer() != null) ?
			getParentContainer().getModelContainer() : null;
		return model;
	}

	/**
	 * @see com.ps.consul.eclipse.core.model.IPVIdentifiable#getParentContainer()
	 */
	public IPVIdentifiable getParentContainer()
	{
		return m_Parent;
	}

	/**
	 * Sets the parent
	 * 
	 * @param parent Parent
	 */
	protected void setParentContainer(IPVIdentifiable parent)
	{
		this.m_Parent = parent;
		// refresh() does not clear the cache; only reset() does.
		refresh();
	}

	/**
	 * @see com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable#getObjectContainerID()
	 */
	public ID getObjectContainerID()
	{
		ID ret = super.getObjectContainerID();
		
		// Falls back to the parent's container ID only when none is set here, and only for a
		// BaseIdentifiable parent.
		if(ret == null)
		{
			IPVIdentifiable parent = getParentContainer();
			if((parent != null) && (parent instanceof BaseIdentifiable))
				ret = ((BaseIdentifiable)parent).getObjectContainerID();
		}
		
		return ret;
	}

	/**
	 * @see com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable#fromObject(IPVIdentifiable)
	 */
	public void fromObject(IPVIdentifiable object)
	{
	    // Container and snapshot are taken before clear() resets the fields, so the Property can
	    // be told both the old and the new state.
	    IPVIdentifiable container = getParentContainer();
	    Constant old = getFactory().newConstant(this);
	    
		clear();
		
		//ID
		if(object.getID() != null)
		{
			m_ID = object.getID().toString();
		}
		else
		{
			m_ID = null;
		}
		
		// Objects that are not IPVConstant only pass on their ID; restriction, type and content
		// keep their cleared defaults and the Property is not notified.
		if(object instanceof IPVConstant)
		{
			IPVConstant copy = (IPVConstant)object;

			//Restriction ID
			if(copy.getRestrictionID() != null)
			{
				this.m_RestrictionID = copy.getRestrictionID().toString();
			}
			else
			{
				this.m_RestrictionID = null;
			}

			//Type
			this.m_Type = copy.getType();

			//Content
			this.m_Content = copy.getContent();

			if((container != null)
				&& (container instanceof Property))
				((Property)container).refreshConstant(this, old);
		}
	}

	/**
	 * @see com.ps.consul.eclipse.core.internal.model.compatibility.InternalConstant#toXML(Node)
	 */
	public void toXML(Node parent)
	{
		//Create the Constant
		Node child = null;
		// A Document gets the namespaced element as its root; any other node receives a child
		// element.
		if(parent instanceof Document)
		{
			child = ((Document)parent).createElementNS(ModelConstants.MODEL_NAMESPACE, "cm:constant"); //$NON-NLS-1$ //$NON-NLS-2$
			parent.appendChild(child);
		}
		else
			child = NodeEx.createChildNode(parent, "constant", ModelConstants.MODEL_NAMESPACE, "cm"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		//ID
		if(hasID())
			NodeEx.setAttribute(child, "id", getID().toString()); //$NON-NLS-1$
		//Restriction ID
		if(hasRestrictionID())
			NodeEx.setAttribute(child, "restriction", getRestrictionID().toString()); //$NON-NLS-1$
		//Type
		if(hasType())
			NodeEx.setAttribute(child, "type", getType().toString()); //$NON-NLS-1$
		//Content
		if(hasContent())
			NodeEx.setContent(child, getContent());
	}

	/**
	 * @see com.ps.consul.eclipse.core.internal.model.compatibility.InternalConstant#toXMLString(StringBuffer)
	 */
	public void toXMLString(StringBuffer buffer)
	{
		boolean empty = (buffer.length() == 0);
		
		//Create the Constant
		buffer.append("<cm:constant"); //$NON-NLS-1$
		// The namespace is declared only when this element starts the buffer; when appended to
		// existing text, an enclosing element must declare the cm prefix.
		if(empty)
		{
			buffer.append(" xmlns:cm=\""); //$NON-NLS-1$
			buffer.append(ModelConstants.MODEL_NAMESPACE); //$NON-NLS-1$
			buffer.append("\""); //$NON-NLS-1$
			empty = false;
		}
		//ID
		if(hasID())
		{
			// The ID and restriction are written unescaped; only type and content go through
			// XMLString.escape.
			buffer.append(" cm:id=\""); //$NON-NLS-1$
			buffer.append(getID().toString());
			buffer.append("\""); //$NON-NLS-1$
		}
		//Restriction ID
		if(hasRestrictionID())
		{
			buffer.append(" cm:restriction=\""); //$NON-NLS-1$
			buffer.append(getRestrictionID().toString());
			buffer.append("\""); //$NON-NLS-1$
		}
		//Type
		if(hasType())
		{
			buffer.append(" cm:type=\""); //$NON-NLS-1$
			XMLString.escape(getType().toString(), buffer);
			buffer.append("\""); //$NON-NLS-1$
		}
		buffer.append(">"); //$NON-NLS-1$
		//Content
		if(hasContent())
			XMLString.escape(getContent(), buffer);
		buffer.append("</cm:constant>\n"); //$NON-NLS-1$
	}

	/**
	 * @see com.ps.consul.eclipse.core.internal.model.compatibility.InternalConstant#toXMLString(StringBuffer, String)
	 */
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException
	{
		// An XML declaration is added only when the buffer is empty; otherwise this text is
		// spliced into a document already under way.
		boolean empty = (buffer.length() == 0);

		if(empty)
		{
			buffer.append("<?xml version=\"1.0\" encoding=\""); //$NON-NLS-1$
			buffer.append(encoding);
			buffer.append("\"?>\n"); //$NON-NLS-1$
		}
		
		//Create the Constant
		buffer.append("<cm:constant"); //$NON-NLS-1$
		if(empty)
		{
			buffer.append(" xmlns:cm=\""); //$NON-NLS-1$
			buffer.append(ModelConstants.MODEL_NAMESPACE); //$NON-NLS-1$
			buffer.append("\""); //$NON-NLS-1$
			empty = false;
		}
		//ID
		if(hasID())
		{
			buffer.append(" cm:id=\""); //$NON-NLS-1$
			buffer.append(getID().toString());
			buffer.append("\""); //$NON-NLS-1$
		}
		//Restriction ID
		if(hasRestrictionID())
		{
			buffer.append(" cm:restriction=\""); //$NON-NLS-1$
			buffer.append(getRestrictionID().toString());
			buffer.append("\""); //$NON-NLS-1$
		}
		//Type
		if(hasType())
		{
			buffer.append(" cm:type=\""); //$NON-NLS-1$
            String strSource = getType().toString();
            // An encoding name unknown to the platform throws UnsupportedEncodingException here.
            String strEncoded = new String(strSource.getBytes(encoding), encoding);
			XMLString.escape(strEncoded, buffer);
			buffer.append("\""); //$NON-NLS-1$
		}
		buffer.append(">"); //$NON-NLS-1$
		//Content
		if(hasContent())
		{
            String strSource = getContent();
            String strEncoded = new String(strSource.getBytes(encoding), encoding);
			XMLString.escape(strEncoded, buffer);
		}
		buffer.append("</cm:constant>\n"); //$NON-NLS-1$
	}
	
	/**
	 * @see com.ps.consul.eclipse.core.internal.model.compatibility.InternalConstant#toXMLStream(OutputStream)
	 */
	public void toXMLStream(OutputStream stream) throws IOException
	{
		boolean empty = false;

		//Create the Constant
		stream.write("<cm:constant".getBytes()); //$NON-NLS-1$
		if(empty)
		{
			stream.write(" xmlns:cm=\"".getBytes()); //$NON-NLS-1$
			stream.write(ModelConstants.MODEL_NAMESPACE.getBytes()); //$NON-NLS-1$
			stream.write("\"".getBytes()); //$NON-NLS-1$
			empty = false;
		}
		//ID
		if(hasID())
		{
			stream.write(" cm:id=\"".getBytes()); //$NON-NLS-1$
			stream.write(getID().toString().getBytes());
			stream.write("\"".getBytes()); //$NON-NLS-1$
		}
		//Restriction ID
		if(hasRestrictionID())
		{
			stream.write(" cm:restriction=\"".getBytes()); //$NON-NLS-1$
			stream.write(getRestrictionID().toString().getBytes());
			stream.write("\"".getBytes()); //$NON-NLS-1$
		}
		//Type
		if(hasType())
		{
			stream.write(" cm:type=\"".getBytes()); //$NON-NLS-1$
			stream.write(XMLString.escape(getType().toString()).getBytes());
			stream.write("\"".getBytes()); //$NON-NLS-1$
		}
		stream.write(">".getBytes()); //$NON-NLS-1$
		//Content
		if(hasContent())
		    stream.write(XMLString.escape(getContent()).getBytes());
		stream.write("</cm:constant>\n".getBytes()); //$NON-NLS-1$
	}

	/**
	 * @see com.ps.consul.eclipse.core.internal.model.compatibility.InternalConstant#toXMLStream(OutputStream, String)
	 */
	public void toXMLStream(OutputStream stream, String encoding) throws IOException
	{
		boolean empty = false;

		// Neither the XML declaration nor the xmlns attribute is ever written, so this output only
		// works embedded in a larger document.
		if(empty)
		{
			stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding)); //$NON-NLS-1$
			stream.write(encoding.getBytes(encoding));
			stream.write("\"?>\n".getBytes(encoding)); //$NON-NLS-1$
		}
		stream.write("<cm:constant".getBytes(encoding)); //$NON-NLS-1$
		if(empty)
		{
			stream.write(" xmlns:cm=\"".getBytes(encoding)); //$NON-NLS-1$
			stream.write(ModelConstants.MODEL_NAMESPACE.getBytes(encoding)); //$NON-NLS-1$
			stream.write("\"".getBytes(encoding)); //$NON-NLS-1$
			empty = false;
		}
		//ID
		if(hasID())
		{
			stream.write(" cm:id=\"".getBytes(encoding)); //$NON-NLS-1$
			stream.write(getID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding)); //$NON-NLS-1$
		}
		//Restriction ID
		if(hasRestrictionID())
		{
			stream.write(" cm:restriction=\"".getBytes(encoding)); //$NON-NLS-1$
			stream.write(getRestrictionID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding)); //$NON-NLS-1$
		}
		//Type
		if(hasType())
		{
			stream.write(" cm:type=\"".getBytes(encoding)); //$NON-NLS-1$
			stream.write(XMLString.escape(getType().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding)); //$NON-NLS-1$
		}
		stream.write(">".getBytes(encoding)); //$NON-NLS-1$
		//Content
		if(hasContent())
		    stream.write(XMLString.escape(getContent()).getBytes(encoding));
		stream.write("</cm:constant>\n".getBytes(encoding)); //$NON-NLS-1$
	}
	
	/**
	 * @see com.ps.consul.eclipse.core.internal.model.compatibility.InternalConstant#fromXML(Node)
	 */
	public void fromXML(Node parent)
	{
        IPVIdentifiable container = getParentContainer();
        // Snapshot taken before clear() resets the fields; the Property receives it together with
        // the reloaded constant.
        Constant old = getFactory().newConstant(this);
        
		clear();

		if(parent != null)
		{
			Node node = parent;
			// A Document is read from its root element.
			if(parent instanceof Document)
			{
				//Retrieve the Document element
				node = ((Document)parent).getDocumentElement();
			}
			
			NodeEx parentEx = new NodeEx(node);
			//ID
			String idValue = parentEx.getAttribute("id"); //$NON-NLS-1$
			// Empty attribute values are treated as absent and leave the cleared defaults.
			if(!"".equals(idValue)) //$NON-NLS-1$
			    setID(new ID(idValue));
			//Restriction ID
			String restrictionValue = parentEx.getAttribute("restriction"); //$NON-NLS-1$
			if(!"".equals(restrictionValue)) //$NON-NLS-1$
			    setRestrictionID(new ID(restrictionValue));
			//Type
			String typeValue = parentEx.getAttribute("type"); //$NON-NLS-1$
			if(!"".equals(typeValue)) //$NON-NLS-1$
			    setType(PooledString.pool(typeValue));
			//Content
			String contentValue = parentEx.getContent();
			// Content is always taken, even when empty.
			setContent(contentValue);
			
			//Check ID and generate one, if ID is missing
			if(!hasID())
				setID(new ID());
		}

		// The Property is notified even when the node was null and nothing was read.
		if((container != null) 
			&& (container instanceof Property))
			((Property)container).refreshConstant(this, old);
	}
}
