package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.internal.model.compatibility.InternalScript;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.pv.PooledModelString;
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

public class Script extends InternalScript
{
    private String m_ID = ID.EMPTY.toString();
    private String m_RestrictionID = null;
    private String m_Language = "";
    private String m_Type = null;
    private String m_Content = "";
    
    private IPVIdentifiable m_Parent = null;
    private Map<Object, Object> m_Cache = null;
    
    public Script()
    {
        super();
        // A script created with no arguments always gets a freshly generated ID.
        setID(new ID());
    }

    public Script(IPVScript copy)
    {
        super();
        // The copy keeps the same ID rather than generating one. Its values are not pooled, and it
        // has no parent.
        if (copy.getID() != null)
            m_ID = new String(copy.getID().toString());
        else
            m_ID = null;
        if (copy.getRestrictionID() != null)
            m_RestrictionID = new String(copy.getRestrictionID().toString());
        else
            m_RestrictionID = null;
        m_Language = copy.getLanguage();
        m_Type = copy.getType();
        m_Content = copy.getContent();
    }
    
    public Script(ID id,
                  ID restrictionid,
                  String language,
                  String type,
                  String content)
    {
        super();
        // Null or empty arguments are skipped, so those fields keep their defaults: "" for
        // language and content, and null for the restriction and type.
        if (id != null && !id.equals(ID.EMPTY))
            setID(id);
        if (restrictionid != null && !restrictionid.equals(ID.EMPTY))
            setRestrictionID(restrictionid);
        if (language != null && !language.equals(""))
            setLanguage(language);
        if (type != null && !type.equals(""))
            setType(type);
        if (content != null && !content.equals(""))
            setContent(content);
        
        // Every script built through this constructor ends up with an ID. If none was given, or it
        // was ID.EMPTY, a new one is generated.
        if (!hasID())
            setID(new ID());
    }
    
    public Script(Node node)
    {
        super();
        fromXML(node);
    }

    /**
     * Get the ID of this object
     * @return          The ID this object can be referenced by
     */
    @Override
    public ID getID()
    {
        // This returns null when m_ID is null, which can happen through setID(null), fromObject,
        // or the copy constructor.
        ID res = null;
        if (m_ID != null)
            res = new ID(m_ID);
        return res;
    }
    
    /**
     * Set the ID of this object
     * @param value     The value to set the ID to
     *
     * @return          The ID this object could be referenced by BEFORE the ID was set.
     */
    @Override
    public ID setID(ID value)
    {
        ID ret = getID();
        if (value != null)
            m_ID = new String(value.toString());
        else
            m_ID = null;
        return ret;
    }

    /**
     * Check to see if this object has a non-empty id
     * @return  true if this object has an id, false otherwise
     */
    protected boolean hasID()
    {
        // m_ID starts as, and is cleared to, the text of ID.EMPTY. That value means "no ID" here,
        // just like null does.
        if (m_ID != null && !m_ID.equals(ID.EMPTY.toString()))
            return true;
        return false;
    }
    
    /**
     * Get the restriction value to place on the script
     * @return          The value/id that restricts the values that can be used
     *                  here (ID.EMPTY for no restrictions)
     */
    @Override
    public ID getRestrictionID()
    {
        // This never returns null. An unset restriction comes back as ID.EMPTY, so
        // setRestrictionID and unsetRestrictionID report ID.EMPTY as the previous value.
        return (m_RestrictionID != null) ? new ID(m_RestrictionID) : ID.EMPTY;
    }
    
    /**
     * Set the restriction value to place on the script
     * @param value     The value/id that restricts the values that can be used
     *                  here (null for no restrictions)
     *
     * @return          The restriction value BEFORE it was modified.
     */
    @Override
    public ID setRestrictionID(ID value)
    {
        ID ret = getRestrictionID();
        if (value != null)
            m_RestrictionID = new String(value.toString());
        else
            m_RestrictionID = null;
        return ret;
    }
    
    /**
     * Check to see if this object has a restriction id
     * @return  true if this object has a restriction id, false otherwise
     */
    @Override
    public boolean hasRestrictionID()
    {
        // An ID whose text equals ID.EMPTY counts as no restriction, the same as null.
        if (m_RestrictionID != null && !m_RestrictionID.equals(ID.EMPTY.toString()))
            return true;
        return false;
    }

    /**
     * Unset the restriction id by setting it to null.
     *
     * @return  The previous restriction id (before being modified).
     */
    @Override
    public ID unsetRestrictionID()
    {
        ID ret = getRestrictionID();
        m_RestrictionID = null;
        return ret;
    }
    
    /**
     * Get the language of script
     * @return          The script language
     */
    @Override
    public String getLanguage()
    {
        return m_Language;
    }
    
    /**
     * Set the language of script
     * @param value     The script language
     *
     * @return          The script language BEFORE being modified
     */
    @Override
    public String setLanguage(String value)
    {
        String ret = getLanguage();
        // Language is pooled globally, unlike content, which is pooled per model.
        if (value != null)
            m_Language = PooledString.pool(value);
        else
            m_Language = null;
        return ret;
    }
    
    /**
     * Check to see if this object has a script language
     * @return  true if this object has a script language associated with it
     */
    protected boolean hasLanguage()
    {
        if (m_Language != null && !m_Language.equals(""))
            return true;
        return false;
    }
    
    /**
     * Get the type of script
     * @return          The type of script
     */
    @Override
    public String getType()
    {
        // A null type is reported as "". getLanguage and getContent, by contrast, return null
        // after being set to null.
        return m_Type != null ? m_Type : "";
    }
    
    /**
     * Set the type of script
     * @param value     The type of script
     *
     * @return          The script type BEFORE being modified
     */
    @Override
    public String setType(String value)
    {
        String ret = getType();
        if (value != null)
            m_Type = PooledString.pool(value);
        else
            m_Type = null;
        return ret;
    }
    
    /**
     * Check to see if this object has a type
     * @return  true if this object has a type, false otherwise
     */
    @Override
    public boolean hasType()
    {
        if (m_Type != null && !m_Type.equals(""))
            return true;
        return false;
    }
    
    /**
     * Unset the type by setting it to null.
     *
     * @return  The previous type (before being modified).
     */
    @Override
    public String unsetType()
    {
        String ret = getType();
        m_Type = null;
        return ret;
    }

    /**
     * The actual text contents of the definition
     * @return          The actual text contents    
     */
    @Override
    public String getContent()
    {
        return m_Content;
    }
    
    /**
     * Set the actual text contents of the definition
     * @param value     The actual text contents    
     *
     * @return          The actual text contents BEFORE being modified
     */
    @Override
    public String setContent(String value)
    {
        String ret = getContent();
        if (value != null)
            m_Content = PooledModelString.pool(getModelContainer(), value);
        else
            m_Content = null;
        return ret;
    }
    
    /**
     * Check to see if this Script object currently has content
     * @return  true if this script object currently has content
     */
    protected boolean hasContent()
    {
        if (m_Content != null && !m_Content.equals(""))
            return true;
        return false;
    }

    /**
     * Get the model factory instance associated with this object
     * @return  The model factory that created this object or is associated
     *          with it.
     */
    @Override
    public ModelFactory getFactory()
    {
    	return ModelFactory.getInstance();
    }
    
    /**
     * Clear all data contained by and associated with this object.
     */
    @Override
    protected void clear()
    {
        super.clear();
        // reset() runs before the fields are restored to their defaults. It re-pools the old
        // content and discards the cache, and then the content is replaced with "".
        reset();
        m_ID = ID.EMPTY.toString();
        m_RestrictionID = null;
        m_Language = "";
        m_Type = null;
        m_Content = "";
    }
    
    /**
     * Reset to defaults but does not clear this model object.
     */
    @Override
    public void reset()
    {
        super.reset();
       	// Content is re-pooled against the current model container. Dropping the cache means the
       	// next getCache() call hands out a new empty map.
       	m_Content = PooledModelString.pool(getModelContainer(), m_Content);
       	clearCache();
    }

    @Override
    public void refresh()
    {
        super.refresh();
       	m_Content = PooledModelString.pool(getModelContainer(), m_Content);
    }
    
    /**
     * Dispose of this object, making as if none of this data ever existed.
     */
    @Override
    public void dispose()
    {
        super.dispose();
        clear();
        // The parent is dropped after clear(), so reset() inside clear() still sees the old model
        // container.
        m_Parent = null;
    }

    /**
     * Helper to clear the cache objects.
     */
    private synchronized void clearCache()
    {
        if (m_Cache != null) {
            m_Cache.clear();
            m_Cache = null;
        }
    }

    /**
     * Both this method and clearCache are synchronized on this script, so a map is never handed
     * out while it is being dropped. The map is created lazily on first request.
     */
    public synchronized Map<Object, Object> getCache()
    {
        if (m_Cache == null)
            m_Cache = new HashMap<Object, Object>();
        return m_Cache;
    }

    @Override
    public IPVModel getModelContainer()
    {
        IPVModel model =
            getParentContainer() != null ? getParentContainer().getModelContainer() : null;
        return model;
    }

    @Override
    public IPVIdentifiable getParentContainer()
    {
        return m_Parent;
    }

    /**
     * Set the parent of this script.
     * The user of this object should always actively maintain/set the 
     * parent type of container this is in.  The user should also notify
     * the calling object about changes made to this object.
     *
     * @param parent    The parent/container of this object
     */
    @Override
    protected void setParentContainer(IPVIdentifiable parent)
    {
        // refresh() runs after the new parent is stored, so content set while detached, which was
        // pooled with a null model, is re-pooled in the new parent's model.
        m_Parent = parent;
        refresh();
    }

    @Override
    public ID getObjectContainerID()
    {
        // This falls back to the parent's container ID only when its own is null and the parent is
        // a BaseIdentifiable. Otherwise the result stays null.
        ID ret = super.getObjectContainerID();
        if (ret == null) {
            IPVIdentifiable parent = getParentContainer();
            if (parent != null && parent instanceof BaseIdentifiable)
                ret = ((BaseIdentifiable)parent).getObjectContainerID();
        }
        return ret;
    }
    
    /**
     * Assign the information from this interface
     * and possible complex sub objects from this object to child objects.
     */
    @Override
    public void fromObject(IPVIdentifiable object)
    {
        // Get the container
        IPVIdentifiable container = getParentContainer();
    	// The snapshot has to be taken before clear() wipes the fields, because the container's
    	// refreshScript receives both this updated script and the previous state. The container is
    	// read first as well, although clear() leaves m_Parent in place.
    	Script old = getFactory().newScript(this);
        clear();
        
        // Set the Id of the object.
        if (object.getID() != null)
            m_ID = new String(object.getID().toString());
        else
            m_ID = null;
        
        // Assign the rest of our values, if we can.
        if (object instanceof IPVScript) {
            IPVScript copy = (IPVScript)object;
            
            if (copy.getRestrictionID() != null)
                m_RestrictionID = new String(copy.getRestrictionID().toString());
            else
                m_RestrictionID = null;
        
            m_Language = copy.getLanguage();
        
            m_Type = copy.getType();
        
            // The copied values are assigned directly, bypassing the setters, so they are not
            // re-pooled here.
            m_Content = copy.getContent();
            
            // Refresh the parent container
            if (container != null) {
                if (container instanceof Restriction)
                	((Restriction)container).refreshScript(this, old);
                else if (container instanceof Calculate)
                	((Calculate)container).refreshScript(this, old);
            }
        }
    }

    /**
     * Write this object to the XML document as a child
     * node of the specified parent node.
     *
     * @param parent    The parent node of this object
     */
    @Override
    public void toXML(Node parent)
    {
        // Write this object as a node.
        Node child = null;
        // A Document parent gets a namespaced cm:script element appended directly. Any other node
        // gets its child through NodeEx with the same namespace and prefix.
        if (parent instanceof Document) {
            child =
                ((Document)parent).createElementNS(
                    ModelConstants.MODEL_NAMESPACE, "cm:script");
            parent.appendChild(child);
        } else {
            child =
                NodeEx.createChildNode(
                    parent, "script", ModelConstants.MODEL_NAMESPACE, "cm");
        }
        
        // Set all of our fields.
        if (hasID())
            NodeEx.setAttribute(child, "id", getID().toString());
        if (hasRestrictionID())
            NodeEx.setAttribute(child, "restriction", getRestrictionID().toString());
        if (hasLanguage())
            NodeEx.setAttribute(child, "language", getLanguage().toString());
        if (hasType())
            NodeEx.setAttribute(child, "type", getType().toString());
        if (hasContent())
            NodeEx.setContent(child, getContent().toString());
    }
    
    /**
     * Write this object to a String buffer as xml and include any namespaces
     * necessary to make this object a valid xml document.
     *
     * @param buffer    The buffer to append this object as xml to.
     */
    @Override
    public void toXMLString(StringBuffer buffer)
    {
        // The cm namespace is declared only when this element starts an empty buffer, meaning it
        // is the root. When appended to existing text, the enclosing element must already declare
        // the cm prefix.
        boolean empty = buffer.length() == 0;
        buffer.append("<cm:script");
        if (empty) {
            buffer.append(" xmlns:cm=\"");
            buffer.append(ModelConstants.MODEL_NAMESPACE);
            buffer.append("\"");
            empty = false;
        }
        if (hasID()) {
            buffer.append(" cm:id=\"");
            buffer.append(getID().toString());
            buffer.append("\"");
        }
        if (hasRestrictionID()) {
            buffer.append(" cm:restriction=\"");
            buffer.append(getRestrictionID().toString());
            buffer.append("\"");
        }
        if (hasLanguage()) {
            buffer.append(" cm:language=\"");
            XMLString.escape(getLanguage().toString(), buffer);
            buffer.append("\"");
        }
        if (hasType()) {
            buffer.append(" cm:type=\"");
            XMLString.escape(getType().toString(), buffer);
            buffer.append("\"");
        }
        buffer.append(">");
        
        // Add in the contents, if they exist.
        if (hasContent())
            XMLString.escape(getContent().toString(), buffer);
            
        buffer.append("</cm:script>\n");
    }
    
    /**
     * Write this object to a String buffer as xml and include any namespaces
     * necessary to make this object a valid xml document.
     *
     * @param buffer    The buffer to append this object as xml to.
     * @param encoding  The encoding to apply to the data.
     */
    @Override
    public void toXMLString(StringBuffer buffer, String encoding)
    throws UnsupportedEncodingException {
        // The XML declaration and the namespace are written only when the buffer is empty, so this
        // element can be either a whole document or a nested fragment.
        boolean empty = buffer.length() == 0;
        if (empty)  {
            buffer.append("<?xml version=\"1.0\" encoding=\"");
            buffer.append(encoding);
            buffer.append("\"?>\n");
        }
        buffer.append("<cm:script");
        if (empty) {
            buffer.append(" xmlns:cm=\"");
            buffer.append(ModelConstants.MODEL_NAMESPACE);
            buffer.append("\"");
            empty = false;
        }
        if (hasID()) {
            buffer.append(" cm:id=\"");
            buffer.append(getID().toString());
            buffer.append("\"");
        }
        if (hasRestrictionID()) {
            buffer.append(" cm:restriction=\"");
            buffer.append(getRestrictionID().toString());
            buffer.append("\"");
        }
        if (hasLanguage()) {
            buffer.append(" cm:language=\"");
            XMLString.escape(
                new String(getLanguage().toString().getBytes(encoding), encoding),
                buffer);
            buffer.append("\"");
        }
        if (hasType()) {
            buffer.append(" cm:type=\"");
            XMLString.escape(
                new String(getType().toString().getBytes(encoding), encoding),
                buffer);
            buffer.append("\"");
        }
        buffer.append(">");
        
        // Add in the contents, if they exist.
        if (hasContent())
            XMLString.escape(
                new String(getContent().toString().getBytes(encoding), encoding),
                buffer);
            
        buffer.append("</cm:script>\n");
    }
    
    /**
     * Write this object to an output stream as xml.  This will not include a valid namespace
     * declaration so it should be nested inside an element contained by the proper namespace.
     * If this object is required to have a proper namespace reference, either use the 
     * overloaded function(s) in this class that use the StringBuffer object or a reference
     * the single Node parameter of the toXML function.
     *
     * @param stream    The stream to write the xml data to.
     */
    @Override
    public void toXMLStream(OutputStream stream)
    throws IOException {
        boolean empty = false;
        // getBytes() with no argument uses the platform default charset.
        stream.write("<cm:script".getBytes());
        if (empty) {
            stream.write(" xmlns:cm=\"".getBytes());
            stream.write(ModelConstants.MODEL_NAMESPACE.getBytes());
            stream.write("\"".getBytes());
            empty = false;
        }
        if (hasID()) {
            stream.write(" cm:id=\"".getBytes());
            stream.write(getID().toString().getBytes());
            stream.write("\"".getBytes());
        }
        if (hasRestrictionID()) {
            stream.write(" cm:restriction=\"".getBytes());
            stream.write(getRestrictionID().toString().getBytes());
            stream.write("\"".getBytes());
        }
        if (hasLanguage()) {
            stream.write(" cm:language=\"".getBytes());
            stream.write(XMLString.escape(getLanguage().toString()).getBytes());
            stream.write("\"".getBytes());
        }
        if (hasType()) {
            stream.write(" cm:type=\"".getBytes());
            stream.write(XMLString.escape(getType().toString()).getBytes());
            stream.write("\"".getBytes());
        }
        stream.write(">".getBytes());
        
        // Add in the contents, if they exist.
        if (hasContent())
            stream.write(XMLString.escape(getContent().toString()).getBytes());
            
        stream.write("</cm:script>\n".getBytes());
    }

    /**
     * Write this object to an output stream as xml.  This will not include a valid namespace
     * declaration so it should be nested inside an element contained by the proper namespace.
     * If this object is required to have a proper namespace reference, either use the 
     * overloaded function(s) in this class that use the StringBuffer object or a reference
     * the single Node parameter of the toXML function.
     *
     * @param stream    The stream to write the xml data to.
     * @param encoding  The encoding to apply to the data.
     */
    @Override
    public void toXMLStream(OutputStream stream, String encoding)
    throws IOException {
        // Every piece is encoded with the given charset, including the markup. An unsupported
        // encoding throws before anything is written.
        boolean empty = false;
        if (empty) {
            stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
            stream.write(encoding.getBytes(encoding));
            stream.write("\"?>\n".getBytes(encoding));
        }
        stream.write("<cm:script".getBytes(encoding));
        if (empty) {
            stream.write(" xmlns:cm=\"".getBytes(encoding));
            stream.write(ModelConstants.MODEL_NAMESPACE.getBytes(encoding));
            stream.write("\"".getBytes(encoding));
            empty = false;
        }
        if (hasID()) {
            stream.write(" cm:id=\"".getBytes(encoding));
            stream.write(getID().toString().getBytes(encoding));
            stream.write("\"".getBytes(encoding));
        }
        if (hasRestrictionID()) {
            stream.write(" cm:restriction=\"".getBytes(encoding));
            stream.write(getRestrictionID().toString().getBytes(encoding));
            stream.write("\"".getBytes(encoding));
        }
        if (hasLanguage()) {
            stream.write(" cm:language=\"".getBytes(encoding));
            stream.write(XMLString.escape(getLanguage().toString()).getBytes(encoding));
            stream.write("\"".getBytes(encoding));
        }
        if (hasType()) {
            stream.write(" cm:type=\"".getBytes(encoding));
            stream.write(XMLString.escape(getType().toString()).getBytes(encoding));
            stream.write("\"".getBytes(encoding));
        }
        stream.write(">".getBytes(encoding));
        
        // Add in the contents, if they exist.
        if (hasContent())
            stream.write(XMLString.escape(getContent().toString()).getBytes(encoding));
            
        stream.write("</cm:script>\n".getBytes(encoding));
    }
    
    /**
     * Assign or associate the specifed XML document to this object.
     * fromXML can accept either the Document node, the root element node
     * that represents this object or the parent node of this object.
     * 
     * If null is passed in this method will be treated as a request to clear 
     * the current data and set the current data back to defaults.
     *
     * @param parent    The parent node of this object or the object itself.  Can be null.
     */
    @Override
    public void fromXML(Node parent)
    {
        // Get the container
        IPVIdentifiable container = getParentContainer();
    	// As in fromObject, the previous state is copied before clear() so that the Restriction or
    	// Calculate container can compare old and new in refreshScript. This runs even when parent
    	// is null, so the container also hears about a reset to defaults.
    	Script old = getFactory().newScript(this);
        clear();
        if (parent != null) {
            Node node = parent;
            if (parent instanceof Document)
                node = ((Document)parent).getDocumentElement();
            NodeEx parentEx = new NodeEx(node);
            
            // Set all of the fields
            String value = parentEx.getAttribute("id");
            // Attributes that come back as "" leave their field at the default set by clear().
            if (!"".equals(value))
                setID(new ID(value));
            value = parentEx.getAttribute("restriction");
            if (!"".equals(value))
                setRestrictionID(new ID(value));
            value = parentEx.getAttribute("language");
            if (!"".equals(value))
                setLanguage(PooledString.pool(value));
            value = parentEx.getAttribute("type");
            if (!"".equals(value))
                setType(PooledString.pool(value));
            
            // Set the contents, if they are available
            value = parentEx.getContent();
            // Content is set even when it is empty, and it is pooled against the model container
            // of the current parent.
            setContent(PooledModelString.pool(getModelContainer(), value));
            
            // Generate an id if one isn't specified
            if (!hasID())
                setID(new ID());
        }
        
        // Refresh the parent container
        if (container != null) {
            // Only Restriction and Calculate containers are told about the change. Any other
            // container type gets no notification.
            if (container instanceof Restriction)
            	((Restriction)container).refreshScript(this, old);
            else if (container instanceof Calculate)
            	((Calculate)container).refreshScript(this, old);
        }
    }
}
