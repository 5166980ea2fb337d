/*
 * Holds one described value: an id, an optional restriction id, a mime type, a language, an
 * encoding and text content. It reads that value from a "mimedesc" XML element (fromXML) or from
 * another model object (fromObject), and writes it back out as a DOM node, a string buffer or a
 * byte stream. Ids are kept as strings and rebuilt as new ID objects on each read, and every
 * setter returns the previous value. Both loaders take a snapshot through the factory before
 * clearing, then pass the new and old states to a parent that is an Element through refreshVName.
 * A lazily created cache map is thrown away on every reset.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.internal.model.compatibility.InternalVName;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVName;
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

public class VName extends InternalVName
{
	/**
	 * Starts as the string form of ID.EMPTY, which hasID treats as no id, as it does null; getID
	 * returns null only for null, and otherwise returns a new ID even when the id is empty.
	 */
	private String m_ID = ID.EMPTY.toString();
	private String m_RestrictionID = null;
	/**
	 * Defaults to "" while the other text fields default to null; getMimeType returns the raw
	 * field, so it yields null after setMimeType(null).
	 */
	private String m_MimeType = "";
	private String m_Lang = null;
	private String m_Encoding = null;
	private String m_Content = null;
	private IPVIdentifiable m_Parent = null;
	/**
	 * Created by getCache on first use and discarded by clearCache, which both lock this object's
	 * monitor.
	 */
	private Map<Object,Object> m_Cache = null;
	
	/**
	 * Gives every default-built instance a fresh id at once.
	 */
	public VName()
	{
		setID(new ID());
	}

	
	/**
	 * Copies the fields directly, with no pooling, no parent and no cache. If the copy reports
	 * ID.EMPTY as its restriction, that empty string is stored, and hasRestrictionID still reports
	 * it as absent. No fresh id is made when the copy has none.
	 */
	public VName(IPVVName copy)
	{
		if(copy.getID() != null)
		{
			m_ID = copy.getID().toString();
		}
		else
		{
			m_ID = null;
		}
		if(copy.getRestrictionID() != null)
		{
			m_RestrictionID = copy.getRestrictionID().toString();
		}
		else
		{
			m_RestrictionID = null;
		}
		m_MimeType = copy.getMimeType();
		m_Lang = copy.getLang();
		m_Encoding = copy.getEncoding();
		m_Content = copy.getContent();
	}
		
	/**
	 * Each argument is applied only when it is non-null and not empty, so empty input leaves the
	 * defaults in place; a fresh id is made when none is usable. Example: (null, null,
	 * "text/plain", "", null, "x") gives a new id, mime type text/plain, no language and content
	 * "x".
	 */
	public VName(ID id, ID restrictionid, String mimetype, String lang, String encoding, String content)
	{
		if (id != null && !id.equals(ID.EMPTY))
		{
			setID(id);
		}
		if (restrictionid != null && !restrictionid.equals(ID.EMPTY))
		{
			setRestrictionID(restrictionid);
		}
		if (mimetype != null && !mimetype.equals(""))
		{
			setMimeType(mimetype);
		}
		if (lang != null && !lang.equals(""))
		{
			setLang(lang);
		}
		if (encoding != null && !encoding.equals(""))
		{
			setEncoding(encoding);
		}
		if (content != null && !content.equals(""))
		{
			setContent(content);
		}
		if (!hasID())
		{
			setID(new ID());
		}
	}

	
	/**
	 * The parent is still null here, so fromXML sends no refresh notification.
	 */
	public VName(Node node)
	{
		fromXML(node);
	}


	/**
	 * Returns a new ID built from the stored string on each call, or null when no id string is
	 * stored.
	 */
	public ID getID()
	{
		ID res = null;
		if (m_ID != null)
		{
			res = new ID(m_ID);
		}
		return res;
	}

	
	/**
	 * Returns the old id exactly as getID would give it, which may be null, then stores the string
	 * form of the new value.
	 */
	public ID setID(ID value)
	{
		ID ret = getID();
		if (value != null)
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
	 * Both null and the empty ID string count as absent.
	 */
	protected boolean hasID()
	{
		if (m_ID != null &&  !m_ID.equals(ID.EMPTY.toString()))
		{
			return true;
		}
		return false;
	}

	
	/**
	 * Unlike getID, gives ID.EMPTY rather than null when unset, so callers can call toString
	 * without a null check.
	 */
	public ID getRestrictionID()
	{
		return (m_RestrictionID != null) ? new ID(m_RestrictionID) : ID.EMPTY;
	}

	
	public ID setRestrictionID(ID value)
	{
		ID ret = getRestrictionID();
		if (value != null)
		{
			m_RestrictionID = value.toString();
		}
		else
		{
			m_RestrictionID = null;
		}
		return ret;
	}

	
	public boolean hasRestrictionID()
	{
		if (m_RestrictionID != null &&  !m_RestrictionID.equals(ID.EMPTY.toString()))
		{
			return true;
		}
		return false;
	}

	
	public ID unsetRestrictionID()
	{
		ID ret = getRestrictionID();
		m_RestrictionID = null;
		return ret;
	}

	
	public String getMimeType()
	{
		return m_MimeType;
	}

	
	/**
	 * Non-null values go through PooledString.pool before they are stored.
	 */
	public String setMimeType(String value)
	{
		String ret = getMimeType();
		if (value != null)
		{
			m_MimeType = PooledString.pool(value);
		}
		else
		{
			m_MimeType = null;
		}
		return ret;
	}

	
	protected boolean hasMimeType()
	{
		if (m_MimeType != null &&  !m_MimeType.equals(""))
		{
			return true;
		}
		return false;
	}

	
	/**
	 * Gives "" when unset, so only hasLang can tell an unset language from an empty one; the same
	 * holds for encoding and content.
	 */
	public String getLang()
	{
		return (m_Lang != null) ? m_Lang : "";
	}

	
	public String setLang(String value)
	{
		String ret = getLang();
		if (value != null)
		{
			m_Lang = PooledString.pool(value);
		}
		else
		{
			m_Lang = null;
		}
		return ret;
	}

	
	public boolean hasLang()
	{
		if (m_Lang != null &&  !m_Lang.equals(""))
		{
			return true;
		}
		return false;
	}

	
	public String unsetLang()
	{
		String ret = getLang();
		m_Lang = null;
		return ret;
	}

	
	public String getEncoding()
	{
		return (m_Encoding != null) ? m_Encoding : "";
	}

	
	public String setEncoding(String value)
	{
		String ret = getEncoding();
		if (value != null)
		{
			m_Encoding = PooledString.pool(value);
		}
		else
		{
			m_Encoding = null;
		}
		return ret;
	}

	
	public boolean hasEncoding()
	{
		if (m_Encoding != null &&  !m_Encoding.equals(""))
		{
			return true;
		}
		return false;
	}

	
	public String unsetEncoding()
	{
		String ret = getEncoding();
		m_Encoding = null;
		return ret;
	}

	
	public String getContent()
	{
		return (m_Content != null) ? m_Content : "";
	}

	
	/**
	 * Content is stored as given, unlike the pooled attribute strings.
	 */
	public String setContent(String value)
	{
		String ret = getContent();
		if (value != null)
		{
			m_Content = value;
		}
		else
		{
			m_Content = null;
		}
		return ret;
	}

	
	public boolean hasContent()
	{
		if (m_Content != null &&  !m_Content.equals(""))
		{
			return true;
		}
		return false;
	}

	
	public String unsetContent()
	{
		String ret = getContent();
		m_Content = null;
		return ret;
	}

	
	@Override
	public ModelFactory getFactory()
	{
		return ModelFactory.getInstance();
	}

	
	/**
	 * Puts every field back to its initial value but makes no new id and keeps m_Parent; the reset
	 * call also drops the cache.
	 */
	@Override
	protected void clear()
	{
		super.clear();
		reset();
		m_ID = ID.EMPTY.toString();
		m_RestrictionID = null;
		m_MimeType = "";
		m_Lang = null;
		m_Encoding = null;
		m_Content = null;
	}


	@Override
	public void reset()
	{
		super.reset();
		clearCache();
	}

	
	@Override
	public void refresh()
	{
		super.refresh();
	}

	
	
	/**
	 * The parent link is cut only after clear, so clear and the base dispose still run with the
	 * parent attached.
	 */
	@Override
	public void dispose()
	{
		super.dispose();
		clear();
		m_Parent = null;
	}

	
	private synchronized void clearCache()
	{
		if(m_Cache != null)
		{
			m_Cache.clear();
			m_Cache = null;
		}
	}
	
	/**
	 * The lock covers only creating the map; callers share the returned HashMap, and reads or
	 * writes on it are not synchronized here.
	 */
	public synchronized Map<Object,Object> getCache()
	{
		if(m_Cache == null)
		{
			m_Cache = new HashMap<Object, Object>();
		}
		return m_Cache;
	}

	/**
	 * Walks up through the parent; gives null when this object has no parent.
	 */
	@Override
	public IPVModel getModelContainer()
	{
		IPVModel model = (getParentContainer() != null) ? getParentContainer().getModelContainer() : null;
		return model;
	}

	@Override
	public IPVIdentifiable getParentContainer()
	{
		return m_Parent;
	}

	/**
	 * Calls refresh right after storing the new parent so that dependent state follows the new
	 * location.
	 */
	@Override
	protected void setParentContainer(IPVIdentifiable parent)
	{
		m_Parent = parent;
		refresh();
	}

	/**
	 * When the base class gives null, borrows the parent's value, but only from a parent that is a
	 * BaseIdentifiable.
	 */
	@Override
	public ID getObjectContainerID()
	{
		ID ret = super.getObjectContainerID();
		if(ret == null)
		{
			IPVIdentifiable parent = getParentContainer();
			if(parent != null && parent instanceof BaseIdentifiable)
			{
				ret = ((BaseIdentifiable)parent).getObjectContainerID();
			}
		}
		return ret;
	}
	
	/**
	 * Keeps the parent and a snapshot of the current state before clear wipes them. The id is
	 * copied from any identifiable. The other fields, and the refreshVName notice, are applied
	 * only when the source is an IPVVName, so any other source leaves those fields cleared.
	 */
	@Override
	public void fromObject(IPVIdentifiable object)
	{
		IPVIdentifiable container = getParentContainer();
		VName old = getFactory().newVName(this);
		clear();
		if(object.getID() != null)
		{
			m_ID = object.getID().toString();
		}
		else
		{
			m_ID = null;
		}
		if(object instanceof IPVVName)
		{
			IPVVName copy = (IPVVName)object;
			if(copy.getRestrictionID() != null)
			{
				m_RestrictionID = copy.getRestrictionID().toString();
			}
			else
			{
				m_RestrictionID = null;
			}
			m_MimeType = copy.getMimeType();
			m_Lang = copy.getLang();
			m_Encoding = copy.getEncoding();
			m_Content = copy.getContent();
			if(container != null && container instanceof Element)
			{
				((Element)container).refreshVName(this, old);
			}
		}
	}
	
	/**
	 * Under a Document the element becomes its child with the qualified name "cm:mimedesc";
	 * otherwise NodeEx adds the child. Attributes are written only where the matching has check
	 * passes, and content only when it is non-empty.
	 */
	@Override
	public void toXML(Node parent)
	{
		Node child = null;
		if (parent instanceof Document)
		{
			child = ((Document)parent).createElementNS(ModelConstants.MODEL_NAMESPACE, "cm:mimedesc");
			parent.appendChild(child);
		}
		else
		{
			child = NodeEx.createChildNode(parent, "mimedesc", ModelConstants.MODEL_NAMESPACE, "cm");
		}
		if(hasID())
		{
			NodeEx.setAttribute(child, "id", getID().toString());
		}
		if(hasRestrictionID())
		{
			NodeEx.setAttribute(child, "restriction", getRestrictionID().toString());
		}
		if(hasMimeType())
		{
			NodeEx.setAttribute(child, "mimetype", getMimeType().toString());
		}
		if(hasLang())
		{
			NodeEx.setAttribute(child, "lang", getLang().toString());
		}
		if(hasEncoding())
		{
			NodeEx.setAttribute(child, "encoding", getEncoding().toString());
		}
		if(hasContent())
		{
			NodeEx.setContent(child, getContent());
		}
	}

	/**
	 * Declares the cm namespace only when the buffer is empty, meaning this element starts the
	 * text; when appended to other output it relies on an outer element to declare cm. Text
	 * attributes and content are escaped, but ids are appended as they are.
	 */
	@Override
	public void toXMLString(StringBuffer buffer)
	{
		boolean empty = buffer.length() == 0;
		buffer.append("<cm:mimedesc");
		if(empty)
		{
			buffer.append(" xmlns:cm=\"");
			buffer.append(ModelConstants.MODEL_NAMESPACE);
			buffer.append("\"");
			empty = false;
		}
		if(hasID())
		{
			buffer.append(" cm:id=\"");
			buffer.append(getID().toString());
			buffer.append("\"");
		}
		if(hasRestrictionID())
		{
			buffer.append(" cm:restriction=\"");
			buffer.append(getRestrictionID().toString());
			buffer.append("\"");
		}
		if(hasMimeType())
		{
			buffer.append(" cm:mimetype=\"");
			XMLString.escape(getMimeType().toString(), buffer);
			buffer.append("\"");
		}
		if(hasLang())
		{
			buffer.append(" cm:lang=\"");
			XMLString.escape(getLang().toString(), buffer);
			buffer.append("\"");
		}
		if(hasEncoding())
		{
			buffer.append(" cm:encoding=\"");
			XMLString.escape(getEncoding().toString(), buffer);
			buffer.append("\"");
		}
		buffer.append(">");
		if(hasContent())
		{
			XMLString.escape(getContent(), buffer);
		}
		buffer.append("</cm:mimedesc>\n");
	}
	
	/**
	 * An empty buffer also gets an XML declaration naming the encoding. Each text value is
	 * round-tripped through bytes in that encoding before escaping, so characters the encoding
	 * cannot represent are replaced. An unknown encoding name throws UnsupportedEncodingException.
	 */
	@Override
	public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException 
	{
		boolean empty = buffer.length() == 0;
		if (empty)
		{
			buffer.append("<?xml version=\"1.0\" encoding=\"");
			buffer.append(encoding);
			buffer.append("\"?>\n");
		}
		buffer.append("<cm:mimedesc");
		if(empty)
		{
			buffer.append(" xmlns:cm=\"");
			buffer.append(ModelConstants.MODEL_NAMESPACE);
			buffer.append("\"");
			empty = false;
		}
		if(hasID())
		{
			buffer.append(" cm:id=\"");
			buffer.append(getID().toString());
			buffer.append("\"");
		}
		if(hasRestrictionID())
		{
			buffer.append(" cm:restriction=\"");
			buffer.append(getRestrictionID().toString());
			buffer.append("\"");
		}
		if(hasMimeType())
		{
			buffer.append(" cm:mimetype=\"");
			XMLString.escape(new String(getMimeType().toString().getBytes(encoding), encoding), buffer);
			buffer.append("\"");
		}
		if(hasLang())
		{
			buffer.append(" cm:lang=\"");
			XMLString.escape(new String(getLang().toString().getBytes(encoding), encoding), buffer);
			buffer.append("\"");
		}
		if(hasEncoding())
		{
			buffer.append(" cm:encoding=\"");
			XMLString.escape(new String(getEncoding().toString().getBytes(encoding), encoding), buffer);
			buffer.append("\"");
		}
		buffer.append(">");
		if(hasContent())
		{
			XMLString.escape(new String(getContent().getBytes(encoding), encoding), buffer);
		}
		buffer.append("</cm:mimedesc>\n");
	}

	/**
	 * empty is fixed at false, so no namespace declaration is ever written. All bytes use the
	 * platform default charset.
	 */
	public void toXMLStream(OutputStream stream) throws IOException 
	{
		boolean empty = false;
		stream.write("<cm:mimedesc".getBytes());
		if(empty)
		{
			stream.write(" xmlns:cm=\"".getBytes());
			stream.write(ModelConstants.MODEL_NAMESPACE.getBytes());
			stream.write("\"".getBytes());
			empty = false;
		}
		if(hasID())
		{
			stream.write(" cm:id=\"".getBytes());
			stream.write(getID().toString().getBytes());
			stream.write("\"".getBytes());
		}
		if(hasRestrictionID())
		{
			stream.write(" cm:restriction=\"".getBytes());
			stream.write(getRestrictionID().toString().getBytes());
			stream.write("\"".getBytes());
		}
		if(hasMimeType())
		{
			stream.write(" cm:mimetype=\"".getBytes());
			stream.write(XMLString.escape(getMimeType().toString()).getBytes());
			stream.write("\"".getBytes());
		}
		if(hasLang())
		{
			stream.write(" cm:lang=\"".getBytes());
			stream.write(XMLString.escape(getLang().toString()).getBytes());
			stream.write("\"".getBytes());
		}
		if(hasEncoding())
		{
			stream.write(" cm:encoding=\"".getBytes());
			stream.write(XMLString.escape(getEncoding().toString()).getBytes());
			stream.write("\"".getBytes());
		}
		stream.write(">".getBytes());
		if(hasContent())
		{
			stream.write(XMLString.escape(getContent()).getBytes());
		}
		stream.write("</cm:mimedesc>\n".getBytes());
	}

	/**
	 * empty is also fixed at false here, so neither the declaration nor the namespace is written;
	 * only the byte conversion uses the named encoding.
	 */
	public void toXMLStream(OutputStream stream, String encoding) throws IOException
	{
		boolean empty = false;
		if (empty)
		{
			stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
			stream.write(encoding.getBytes(encoding));
			stream.write("\"?>\n".getBytes(encoding));
		}
		stream.write("<cm:mimedesc".getBytes(encoding));
		if(empty)
		{
			stream.write(" xmlns:cm=\"".getBytes(encoding));
			stream.write(ModelConstants.MODEL_NAMESPACE.getBytes(encoding));
			stream.write("\"".getBytes(encoding));
			empty = false;
		}
		if(hasID())
		{
			stream.write(" cm:id=\"".getBytes(encoding));
			stream.write(getID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if(hasRestrictionID())
		{
			stream.write(" cm:restriction=\"".getBytes(encoding));
			stream.write(getRestrictionID().toString().getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if(hasMimeType())
		{
			stream.write(" cm:mimetype=\"".getBytes(encoding));
			stream.write(XMLString.escape(getMimeType().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if(hasLang())
		{
			stream.write(" cm:lang=\"".getBytes(encoding));
			stream.write(XMLString.escape(getLang().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		if(hasEncoding())
		{
			stream.write(" cm:encoding=\"".getBytes(encoding));
			stream.write(XMLString.escape(getEncoding().toString()).getBytes(encoding));
			stream.write("\"".getBytes(encoding));
		}
		stream.write(">".getBytes(encoding));
		if(hasContent())
		{
			stream.write(XMLString.escape(getContent()).getBytes(encoding));
		}
		stream.write("</cm:mimedesc>\n".getBytes(encoding));
	}

	
	/**
	 * A Document is read through its root element. Attributes equal to "" are skipped, content is
	 * always assigned, and a fresh id is made when none is read. The parent is notified even when
	 * the node passed in is null, with this object then left cleared.
	 */
	public void fromXML(Node parent)
	{
		IPVIdentifiable container = getParentContainer();
		VName old = getFactory().newVName(this);
		clear();
		if(parent != null)
		{
			Node node = parent;
			if (parent instanceof Document)
			{
				node = ((Document)parent).getDocumentElement();
			}
			NodeEx parentEx = new NodeEx(node);

			String idValue = parentEx.getAttribute("id");
			if (!"".equals(idValue))
			{
				setID(new ID(idValue));
			}
			String restrictionValue = parentEx.getAttribute("restriction");
			if (!"".equals(restrictionValue))
			{
				setRestrictionID(new ID(restrictionValue));
			}
			String mimeTypeValue = parentEx.getAttribute("mimetype");
			if (!"".equals(mimeTypeValue))
			{
				setMimeType(PooledString.pool(mimeTypeValue));
			}
			String langValue = parentEx.getAttribute("lang");
			if (!"".equals(langValue))
			{
				setLang(PooledString.pool(langValue));
			}
			String encodingValue = parentEx.getAttribute("encoding");
			if (!"".equals(encodingValue))
			{
				setEncoding(PooledString.pool(encodingValue));
			}
			String contentValue = parentEx.getContent();
			setContent(contentValue);
			if (!hasID())
			{
				setID(new ID());
			}
		}
		if(container != null && container instanceof Element)
		{
			((Element)container).refreshVName(this, old);
		}
	}
	
}
