package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.internal.model.compatibility.InternalTarget;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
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
 * Identifiers are held as strings and turned back into new ID objects on every read, so callers
 * never share an ID instance with this target.
 */
public class Target extends InternalTarget {
    private String m_ID = ID.EMPTY.toString();
    private String m_RestrictionID = null;
    private String m_Content = "";
    private IPVIdentifiable m_Parent = null;
    private Map<Object, Object> m_Cache = null;

    public Target() {
        setID(new ID());
    }

    /**
     * Copies only identifier, restriction and content. The parent and the cache are not taken
     * over, and a null source ID stays null because no new ID is generated here.
     */
    public Target(final IPVTarget copy) {
        // Copy the data from the item to copy.
        if (copy.getID() != null) {
            m_ID = copy.getID().toString();
        } else {
            m_ID = null;
        }
        if (copy.getRestrictionID() != null) {
            m_RestrictionID = copy.getRestrictionID().toString();
        } else {
            m_RestrictionID = null;
        }
        m_Content =  copy.getContent();
    }
    /**
     * Null or ID.EMPTY arguments and empty content are ignored. Since m_ID starts as the EMPTY
     * string, an absent id makes hasID() false and a fresh ID is assigned.
     */
    public Target(final ID id, final ID restrictionid, final String content) {
        if ((id != null) && (!id.equals(ID.EMPTY)))
            setID(id);
        if ((restrictionid != null) && (!restrictionid.equals(ID.EMPTY)))
            setRestrictionID(restrictionid);
        if ((content != null) && (!content.equals("")))
            setContent(content);
        // create a new ID, if we don't have an id.
        if (!hasID()) setID(new ID());
    }
    public Target(final Node node) {
        fromXML(node);
    }

    /**
     * Returns the identifier for this target.
     * 
     * @return the identifier for this target.
     */
    public ID getID() {
        // Returns null only when m_ID is null, for example after a copy or setID(null). An EMPTY
        // identifier still comes back as a non-null ID.
        ID res = null;
        if (m_ID != null) res = new ID(m_ID);
        return res;
    }
    /**
     * Sets the identifier for this target.
     * 
     * @param value the new identifier for this target.
     */
    public ID setID(final ID value) {
        // Like the other setters, this returns the previous value so callers can restore or
        // compare it.
        ID ret = getID();
        if (value != null) m_ID = value.toString();
        else m_ID = null;
        return ret;
    }
    /**
     * Returns true if this target has an identifier assigned.
     * 
     * @return true if this target has an identifier assigned.
     */
    protected boolean hasID() {
        // The EMPTY identifier counts as no identifier, so toXML and the string and stream writers
        // omit the id attribute for it.
        if ((m_ID != null) && (!m_ID.equals(ID.EMPTY.toString())))
            return true;
        return false;
    }
    /**
     * Returns the restriction identifier for this target.
     * 
     * @return the restriction identifier for this target.
     */
    public ID getRestrictionID() {
        // Never returns null: an unset restriction is reported as ID.EMPTY.
        return (m_RestrictionID != null) ? new ID(m_RestrictionID) : ID.EMPTY;
    }
    /**
     * Sets the restriction identifier for this target.
     * 
     * @param value the new restriction identifier for this target.
     */
    public ID setRestrictionID(final ID value) {
        ID ret = getRestrictionID();
        if (value != null) m_RestrictionID = value.toString();
        else m_RestrictionID = null;
        return ret;
    }
    /**
     * Returns true, if this target has a restriction identifier.
     * 
     * @return true, if this target has a restriction identifier.
     */
    public boolean hasRestrictionID() {
        if ((m_RestrictionID != null) && (!m_RestrictionID.equals(ID.EMPTY.toString())))
            return true;
        return false;
    }
    /**
     * Unsets the restriction ID for this target
     * 
     * @return the old restriction ID for this target
     */
    public ID unsetRestrictionID() {
        ID ret = getRestrictionID();
        m_RestrictionID = null;
        return ret;
    }
    /**
     * Returns the content for this target.
     * 
     * @return the content for this target.
     */
    public String getContent() {
        return m_Content;
    }
    /**
     * Sets the content for this target.
     * 
     * @param value the new content for this target.
     */
    public String setContent(final String value) {
        // A null value is stored as null, so getContent() may return null afterwards. hasContent()
        // treats null and "" alike.
        String ret = getContent();
        if (value != null) m_Content = value;
        else m_Content = null;
        return ret;
    }
    /**
     * Returns true, if this target has a content.
     * 
     * @return true, if this target has a content.
     */
    protected boolean hasContent() {
        if ((m_Content != null) && (!m_Content.equals("")))
            return true;
        return false;
    }
    /**
     * Returns a model instance factory for this target.
     * 
     * @return the model instance factory for this target.
     */
    public ModelFactory getFactory() {
        return ModelFactory.getInstance();
    }
    /**
     * Clears the data of this element
     */
    protected void clear() {
        // reset() also drops the cache, so cached values never outlive a clear. The parent link is
        // kept; only dispose() drops it.
        super.clear();
        reset();
        m_ID = ID.EMPTY.toString();
        m_RestrictionID = null;
        m_Content = "";
    }
    /**
     * Resets this element
     */
    public void reset() {
        super.reset();
        clearCache();
    }
    /**
     * Refreshs the element
     */
    public void refresh() {
        super.refresh();
    }
    /**
     * Disposes the element
     */
    public void dispose() {
        super.dispose();
        // Clears the data before unlinking the parent, so clear() and reset() still run while the
        // target is attached.
        clear();
        m_Parent = null;
    }
    /**
     * Clears the cache for this element.
     */
    private synchronized void clearCache() {
        // Synchronized with getCache() so that a concurrent first access cannot keep a map that is
        // being discarded.
        if (m_Cache != null) {
            m_Cache.clear();
            m_Cache = null;
        }
    }
    /**
     * Returns the cache for this target.
     * 
     * @return returns the cache of transient values for this target.
     */
    public synchronized Map<Object, Object> getCache() {
        // Created lazily. Any reset, clear or dispose discards it, and the next call returns a new
        // empty map.
        if (m_Cache == null) m_Cache = new HashMap<Object, Object>();
        return m_Cache;
    }
    /**
     * Returns the parent model object for this target.
     * 
     * @return the parent model object for this target. It may be null, if the target had not been initialized correctly.
     */
    public IPVModel getModelContainer() {
        IPVModel model = (getParentContainer() != null) ? getParentContainer().getModelContainer() : null;
        return model;
    }
    /**
     * Returns the parent sub model container of this target.
     * 
     * @return the parent sub model container of this target. It may be null, if the target had not been initialized correctly.
     */
    public IPVIdentifiable getParentContainer() {
        return m_Parent;
    }
    /**
     * Sets the parent sub model container for this target.
     * 
     * @param parent the new parent sub model container for this target.
     */
    protected void setParentContainer(final IPVIdentifiable parent) {
        m_Parent = parent;
        // Refreshes after the assignment so that refresh work sees the new parent.
        refresh();
    }
    /**
     * Returns the object container id for this target.
     * 
     * @return the object container id for this target, or null.
     */
    public ID getObjectContainerID() {
        ID ret = super.getObjectContainerID();
        // Falls back to the parent's container id only when the parent is a BaseIdentifiable.
        // Otherwise the result stays null.
        if (ret == null) {
            IPVIdentifiable parent = getParentContainer();
            if ((parent != null) && (parent instanceof BaseIdentifiable)) {
                ret = ((BaseIdentifiable)parent).getObjectContainerID();
            }
        }
        return ret;
    }
    /**
     * Updates the model element with data from the given object.
     *
     * @param object the other model element to take over the data from.
     */
    public void fromObject(IPVIdentifiable object) {
        IPVIdentifiable container = getParentContainer();
        // The snapshot must be taken before clear(), because clear() wipes the identifier,
        // restriction and content that the relation compares against.
        Target old = getFactory().newTarget(this);
        clear();
        if (object.getID() != null) {
            m_ID = object.getID().toString();
        } else {
            m_ID = null;
        }
        // A non-target source supplies only its ID. Restriction and content keep the cleared
        // values (null and ""), and no relation refresh happens.
        if (object instanceof IPVTarget) {
            IPVTarget copy = (IPVTarget)object;
            if (copy.getRestrictionID() != null) {
                m_RestrictionID = copy.getRestrictionID().toString();
            } else {
                m_RestrictionID = null;
            }
            m_Content =  copy.getContent();
            if ((container != null) && (container instanceof Relation)) {
                ((Relation)container).refreshTarget(this, old);
            }
        }
    }
    /**
     * Writes the target object into an XML representation below the given
     * parent node.
     * 
     * @param parent the parent node to get the target nodes data.
     */
    public void toXML(Node parent) {
        Node child = null;
        // A Document can take only one root, so the element is created with its namespace and
        // appended directly instead of going through NodeEx.
        if (parent instanceof Document) {
            child = ((Document)parent).createElementNS(ModelConstants.MODEL_NAMESPACE, "cm:target");
            parent.appendChild(child);
        } else {
            child = NodeEx.createChildNode(parent, "target", ModelConstants.MODEL_NAMESPACE, "cm");
        }
        if (hasID()) NodeEx.setAttribute(child, "id", getID().toString());
        if (hasRestrictionID()) NodeEx.setAttribute(child, "restriction", getRestrictionID().toString());
        if (hasContent()) NodeEx.setContent(child, getContent());
    }
    /**
     * Writes the target object as a XML string into the given bufffer.
     * 
     * @param buffer the buffer to dump the XML elements into.
     */
    public void toXMLString(StringBuffer buffer) {
        // The namespace is declared only when this element is the first text in the buffer, so a
        // standalone dump is well-formed while nested dumps rely on an enclosing declaration.
        boolean empty = buffer.length() == 0;
        buffer.append("<");
        buffer.append("cm");        
        buffer.append(":target");
        if (empty) {
            buffer.append(" xmlns:");
            buffer.append("cm");
            buffer.append("=\"");
            buffer.append(ModelConstants.MODEL_NAMESPACE);
            buffer.append("\"");
            empty = false;
        }
        if (hasID()) {
            buffer.append(" ");
            buffer.append("cm");        
            buffer.append(":id=\"");
            buffer.append(getID().toString());
            buffer.append("\"");
        }
        if (hasRestrictionID()) {
            buffer.append(" ");
            buffer.append("cm");        
            buffer.append(":restriction=\"");
            buffer.append(getRestrictionID().toString());
            buffer.append("\"");
        }
        // Example result for an empty buffer: <cm:target xmlns:cm="…"
        // cm:id="…">content</cm:target> followed by a newline.
        buffer.append(">");
        if (hasContent()) {
            XMLString.escape(getContent(), buffer);
        }
        buffer.append("</");
        buffer.append("cm");        
        buffer.append(":target>\n");
    }
    /**
     * Writes the target object as a XML string into the given bufffer.
     * 
     * @param buffer the buffer to dump the XML elements into.
     * @param encoding the encoding to apply.
     */
    public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException {
        // The XML prolog is written only when the buffer is empty, so this element then becomes
        // the document root.
        boolean empty = buffer.length() == 0;
        if (empty) {
            buffer.append("<?xml version=\"1.0\" encoding=\"");
            buffer.append(encoding);
            buffer.append("\"?>\n");
        }
        buffer.append("<");
        buffer.append("cm");        
        buffer.append(":target");
        if (empty) {
            buffer.append(" xmlns:");
            buffer.append("cm");
            buffer.append("=\"");
            buffer.append(ModelConstants.MODEL_NAMESPACE);
            buffer.append("\"");
            empty = false;
        }
        if (hasID()) {
            buffer.append(" ");
            buffer.append("cm");        
            buffer.append(":id=\"");
            buffer.append(getID().toString());
            buffer.append("\"");
        }
        if (hasRestrictionID()) {
            buffer.append(" ");
            buffer.append("cm");        
            buffer.append(":restriction=\"");
            buffer.append(getRestrictionID().toString());
            buffer.append("\"");
        }
        buffer.append(">");
        if (hasContent()) {
            // getBytes throws UnsupportedEncodingException for an unknown encoding name, and that
            // exception propagates to the caller.
            XMLString.escape(new String(getContent().getBytes(encoding), encoding), buffer);
        }
        buffer.append("</");
        buffer.append("cm");        
        buffer.append(":target>\n");
    }
    /**
     * Writes the target object into an XML stream.
     * 
     * @param stream the stream to write the XML segment to.
     */
    public void toXMLStream(OutputStream stream) throws IOException {
        boolean empty = false;
        // getBytes() without arguments encodes with the platform default charset.
        stream.write("<".getBytes());
        stream.write("cm".getBytes());
        stream.write(":target".getBytes());
        if (empty) {
            stream.write(" xmlns:".getBytes());
            stream.write("cm".getBytes());
            stream.write("=\"".getBytes());
            stream.write(ModelConstants.MODEL_NAMESPACE.getBytes());
            stream.write("\"".getBytes());
            empty = false;
        }
        if (hasID()) {
            stream.write(" ".getBytes());
            stream.write("cm".getBytes());        
            stream.write(":id=\"".getBytes());
            stream.write(getID().toString().getBytes());
            stream.write("\"".getBytes());
        }
        if (hasRestrictionID()) {
            stream.write(" ".getBytes());
            stream.write("cm".getBytes());        
            stream.write(":restriction=\"".getBytes());
            stream.write(getRestrictionID().toString().getBytes());
            stream.write("\"".getBytes());
        }
        stream.write(">".getBytes());
        if (hasContent()) {
            stream.write(XMLString.escape(getContent()).getBytes());
        }
        stream.write("</".getBytes());
        stream.write("cm".getBytes());        
        stream.write(":target>\n".getBytes());
    }
    /**
     * Writes the target object into an XML stream.
     * 
     * @param stream the stream to write the XML segment to.
     * @param encoding the encoding to apply.
     */
    public void toXMLStream(OutputStream stream, String encoding) throws IOException {
        boolean empty = false;
        if (empty) {
            stream.write("<?xml version=\"1.0\" encoding=\"".getBytes(encoding));
            stream.write(encoding.getBytes(encoding));
            stream.write("\"?>\n".getBytes(encoding));
        }
        // Every fragment is encoded with the given charset. An unknown name raises
        // UnsupportedEncodingException before or partway through writing, which leaves a partial
        // element on the stream.
        stream.write("<".getBytes(encoding));
        stream.write("cm".getBytes(encoding));
        stream.write(":target".getBytes(encoding));
        if (empty) {
            stream.write(" xmlns:".getBytes(encoding));
            stream.write("cm".getBytes(encoding));
            stream.write("=\"".getBytes(encoding));
            stream.write(ModelConstants.MODEL_NAMESPACE.getBytes(encoding));
            stream.write("\"".getBytes(encoding));
            empty = false;
        }
        if (hasID()) {
            stream.write(" ".getBytes(encoding));
            stream.write("cm".getBytes(encoding));        
            stream.write(":id=\"".getBytes(encoding));
            stream.write(getID().toString().getBytes(encoding));
            stream.write("\"".getBytes(encoding));
        }
        if (hasRestrictionID()) {
            stream.write(" ".getBytes(encoding));
            stream.write("cm".getBytes(encoding));        
            stream.write(":restriction=\"".getBytes(encoding));
            stream.write(getRestrictionID().toString().getBytes(encoding));
            stream.write("\"".getBytes(encoding));
        }
        stream.write(">".getBytes(encoding));
        if (hasContent()) {
            stream.write(XMLString.escape(getContent()).getBytes(encoding));
        }
        stream.write("</".getBytes(encoding));
        stream.write("cm".getBytes(encoding));        
        stream.write(":target>\n".getBytes(encoding));
    }
    /**
     * Loads the data from a XML node.
     * 
     * @param parent the parent node to get the target nodes data from.
     */
    public void fromXML(Node parent) {
        IPVIdentifiable container = getParentContainer();
        // As in fromObject, the old state must be snapshotted before clear() so the relation can
        // be told what changed.
        Target old = getFactory().newTarget(this);
        clear();
        if (parent != null) {
            // When given a Document, the target reads from its root element. Any other node is
            // read as the target element itself.
            Node node = parent;
            if (parent instanceof Document) {
                node = ((Document)parent).getDocumentElement();
            }
            NodeEx parentEx = new NodeEx(node);
            String value = parentEx.getAttribute("id");
            // An empty attribute is treated as absent, so an empty id falls through to the
            // generated ID below.
            if (!("".equals(value))) setID(new ID(value));
            String restrictionValue = parentEx.getAttribute("restriction");
            if (!("".equals(restrictionValue))) setRestrictionID(new ID(restrictionValue));
            String contentValue = parentEx.getContent();
            // Content is always taken over, including an empty string.
            setContent(contentValue);
            // create a new ID, if we don't have an id.
            if (!hasID()) setID(new ID());
        }
        // A null node leaves the target cleared, with the EMPTY identifier and no generated ID,
        // yet the relation is still refreshed with the old snapshot.
        if ((container != null) && (container instanceof Relation)) {
            ((Relation)container).refreshTarget(this, old);
        }
    }
}
