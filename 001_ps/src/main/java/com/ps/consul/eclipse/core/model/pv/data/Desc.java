/*
 * Holds one MIME-typed description (ID, optional restriction ID, MIME type, language, encoding and
 * text content) that belongs to a parent model object, and moves it between memory, DOM nodes,
 * strings and byte streams. Values are stored internally as strings, and IDs are rebuilt on each
 * read. The load paths `fromXML` and `fromObject` share one sequence: snapshot the current state
 * through the factory, `clear()`, fill the fields, then pass the new and old versions to the
 * parent container's `refreshDesc`. The writers emit the same `cm:mimedesc` element and include
 * each attribute only when its `has…` check passes, so empty values never appear in the output.
 */
package com.ps.consul.eclipse.core.model.pv.data;

import com.ps.consul.eclipse.core.internal.model.compatibility.InternalDesc;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.object.PooledString;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;
import com.ps.xml.XMLString;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;

public class Desc extends InternalDesc
{
	/**
	 * Starts as the empty-ID string, so `hasID()` is false until an ID is assigned.
	 */
	private String 		m_ID 			    = ID.EMPTY.toString();
	private String 		m_RestrictionID  	= null;
	private String 		m_MimeType  	    = ""; 
	private String 		m_Lang   		    = null;
	private String 		m_Encoding 			= null;
	private String 		m_Content 			= null;
	private IPVIdentifiable 	m_Parent		= null;
	/**
	 * Created lazily by `getCache()` and discarded by `reset()`. Both paths hold this object's
	 * monitor.
	 */
	private Map<Object,Object>  m_Cache			= null;

	public Desc()
	{
		setID( new ID() );
	}
	
	public Desc( IPVDesc copy )
	{
		// A null ID on the source is kept as null rather than being replaced by a fresh one. The
		// parent container is not copied.
		if( copy.getID() != null ) m_ID = copy.getID().toString(); else m_ID = null;
		if( copy.getRestrictionID() != null ) m_RestrictionID = copy.getRestrictionID().toString(); else m_RestrictionID = null;
		m_MimeType = copy.getMimeType(); 
		m_Lang = copy.getLang(); 
		m_Encoding = copy.getEncoding(); 
		m_Content = copy.getContent(); 
	}
	
	public Desc (final ID id, final ID restrictionid, final String mimetype, final String lang, final String encoding, final String content)
    {
        // Null or empty arguments are skipped, so their fields keep the field defaults: an empty
        // MIME type, null for the other strings, and the empty ID.
        if( id != null && !id.equals( ID.EMPTY ) ) setID( id );
		if( restrictionid != null && !restrictionid.equals( ID.EMPTY ) ) setRestrictionID( restrictionid );
		if( mimetype != null && ! mimetype.equals("") ) setMimeType( mimetype );
		if( lang != null && !lang.equals( "" ) ) setLang( lang );
		if( encoding != null && !encoding.equals( "" ) ) setEncoding( encoding );
		if( content != null && !content.equals( "" ) ) setContent( content );
		
		// Guarantees a real ID. For example, passing `ID.EMPTY` or null as `id` ends with the ID
		// produced by `new ID()`.
		if( !hasID() )
		{
		    setID( new ID() );
		}
    }
    
    /**
     * Any parent container is unset at this point, so `fromXML` notifies no container when called
     * from here.
     */
    public Desc( final Node node )
    {
    	fromXML( node );
    }
    
    public ID getID()
    {
        // Returns null when no ID is stored. Each call builds a new `ID` from the stored string.
        ID res = null;
        if( m_ID != null ) res =  new ID( m_ID );
		return res;
    }
    
    public ID setID( final ID value )
    {
        // Each setter returns the previous value as its getter reports it, so this one returns the
        // normalised form, possibly null.
        final ID ret = getID();
        if( value != null )
        {
            m_ID = value.toString();
        }
        else
        {
        	m_ID = null;
        }
        return ret;
    }
	
	protected boolean hasID()
	{
		// Null and the empty-ID string both count as having no ID.
		if( m_ID != null && !m_ID.equals( ID.EMPTY.toString() ) ) return true;
		return false;
	}

    public ID getRestrictionID()
    {
        // Unlike `getID`, an unset restriction reads as `ID.EMPTY` rather than null.
        return m_RestrictionID != null ? new ID( m_RestrictionID ) :  ID.EMPTY;
    }
    
    public ID setRestrictionID( final ID value )
    {
        final ID ret = getRestrictionID();
        if( value != null )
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
		if( m_RestrictionID != null && !m_RestrictionID.equals( ID.EMPTY.toString() ) ) return true;
		return false;
	}
	
    public ID unsetRestrictionID()
    {
        final ID ret = getRestrictionID();
        m_RestrictionID = null;
        return ret;
    }
	
	public String getMimeType()
    {
        // The value is returned raw and can be null after `setMimeType(null)`. The other string
        // getters map null to "".
        return m_MimeType;
    }
    
    public String setMimeType( final String value )
    {
        final String ret = getMimeType();
        if( value != null )
        {
            // Pools the string so that equal MIME types share one instance across descriptions.
            m_MimeType = PooledString.pool( value );
        }
        else
        {
        	m_MimeType = null;
        }
        return ret;
    }

	protected boolean hasMimeType()
	{
		if( m_MimeType != null && !m_MimeType.equals( "" ) ) return true;
		return false;
	}
	
	public String getLang()
    {
        // An unset language reads as "", so callers cannot tell an unset language from an empty
        // one without `hasLang()`.
        return m_Lang != null ? m_Lang : "";
    }
    
    public String setLang( final String value )
    {
        final String ret = getLang();
        if( value != null )
        {
            m_Lang = PooledString.pool( value );
        }
        else
        {
        	m_Lang = null;
        }
        return ret;
    }

	public boolean hasLang()
	{
		if( m_Lang != null && !m_Lang.equals( "" ) ) return true;
		return false;
	}
	
    public String unsetLang()
    {
        final String ret = getLang();
        m_Lang = null;
        return ret;
    }
  	
    public String getEncoding()
    {
        return m_Encoding != null ? m_Encoding : "";
    }
    
    public String setEncoding( final String value )
    {
        final String ret = getEncoding();
        if( value != null )
        {
            m_Encoding = PooledString.pool( value );
        }
        else
        {
        	m_Encoding = null;
        }
        return ret;
    }

	public boolean hasEncoding()
	{
		if( m_Encoding != null && !m_Encoding.equals( "" ) ) return true;
		return false;
	}
	
    public String unsetEncoding()
    {
        final String ret = getEncoding();
        m_Encoding = null;
        return ret;
    }
   
    

    
    public String getContent()
    {
        return m_Content != null ? m_Content : "";
    }
    
    public String setContent( final String value )
    {
        final String ret = getContent();
        if( value != null )
        {
            // Content is stored without pooling, unlike the short attribute values.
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
		if( m_Content != null && !m_Content.equals( "" ) ) return true;
		return false;
	}
	
    public String unsetContent()
    {
        final String ret = getContent();
        m_Content = null;
        return ret;
    }
    
    protected void clear()
    {
        // The superclass clears first. Then `reset()` drops the cache before the fields return to
        // their defaults. The parent link is deliberately left alone here.
        super.clear();
		reset();
        // These defaults match the field initialisers, so a cleared object looks like one that was
        // never given values.
        m_ID 		    = ID.EMPTY.toString();
		m_RestrictionID	= null;
        m_MimeType		= "";
		m_Lang 			= null;
		m_Encoding		= null;
		m_Content		= null;
    }
    
    public ModelFactory getFactory()
    {
    	return ModelFactory.getInstance();
    }

    public void reset()
    {
        super.reset();
        // Discards any cached derived values so that nothing computed from earlier field values
        // survives.
        clearCache();
	}
	
	public void refresh()
	{
        super.refresh();
	}
	
	public void dispose()
	{
		super.dispose();
		
        // `clear()` keeps the parent, so `dispose` unlinks it separately afterwards.
        clear();
        m_Parent = null;
	}

	private synchronized void clearCache()
	{
		if( m_Cache != null )
		{
			m_Cache.clear();
			m_Cache = null;			
		}
	}

	public synchronized Map<Object,Object> 	getCache()
	{
		if( m_Cache == null ) 
		{
			// Created on first use. Callers receive the live map, not a copy, and later calls
			// return the same map until the next `reset()`.
			m_Cache = new HashMap<Object,Object>();
		}
			
		return m_Cache;
	}
	
    public IPVModel getModelContainer()
    {
        // Delegates to the parent. A description with no parent has no model.
        final IPVModel model =
            getParentContainer() != null
            ? getParentContainer().getModelContainer()
            : null;

        return model;
    }

	
	/**
	 * Returns the parent container for this object or null, if there is no
	 * parent container.
	 */
	public IPVIdentifiable getParentContainer()
	{
		// Set through `setParentContainer`. Neither `clear()` nor copying changes it. Only
		// `dispose` nulls it.
		return m_Parent;
	}
	
	/**
	 * Sets the parent container for this object. If parent == null, there is no
	 * parent container.
	 */
	protected void setParentContainer( final IPVIdentifiable parent )
	{
		// After the link changes, `refresh()` runs so the inherited state can react to the new
		// parent.
		m_Parent = parent;
		refresh();
	}
	
    /**
     * Returns the ID of the object's container or null, if not known
     * 
     */
    public ID getObjectContainerID()
    {
    	/* check for own objectcontainerid */
    	ID ret = super.getObjectContainerID();
    	
    	/* look for objectcontainerid of parent */
    	if( ret == null )
    	{
	    	// Falls back to the parent only when this object has no container ID of its own.
	    	IPVIdentifiable parent = getParentContainer();
	    	
	    	// Parents that are not `BaseIdentifiable` give no container ID, so the result stays
	    	// null.
	    	if( parent != null && parent instanceof BaseIdentifiable ) 
	    	{
	    		ret = ((BaseIdentifiable) parent).getObjectContainerID();
	    	}
    	}
    	return ret;
    }

	
	
	public void fromObject( final IPVIdentifiable object )
	{        
        // Captures the container and a factory copy of the current state before `clear()` wipes
        // them, so the container can compare the new and old versions.
        final IPVIdentifiable container = getParentContainer();
        final Desc old       = getFactory().newDesc( this );
        
        clear();
		
		// The ID is copied from any identifiable object. The remaining fields are copied only from
		// an `IPVDesc`.
		if( object.getID() != null ) m_ID = object.getID().toString(); else m_ID = null;
		// For any other kind of object, every field except the ID keeps its cleared default, and
		// the container is not notified.
		if( object instanceof IPVDesc )
		{
			final IPVDesc copy = (IPVDesc) object;
			
			if( copy.getRestrictionID() != null ) m_RestrictionID = copy.getRestrictionID().toString(); else m_RestrictionID = null;
			m_MimeType = copy.getMimeType(); 
			m_Lang = copy.getLang(); 
			m_Encoding = copy.getEncoding(); 
			m_Content = copy.getContent(); 
			
            // Only the first matching container type in this chain is told about the change. Other
            // container types get no notification.
            if (container != null)
            {
                if (container instanceof ConsulModel)
                {
                    ((ConsulModel) container).refreshDesc(this, old);
                }
                else if (container instanceof Restriction)
                {
                    ((Restriction) container).refreshDesc(this, old);
                }
                else if (container instanceof Element)
                {
                    ((Element) container).refreshDesc(this, old);
                }
                else if (container instanceof Relation)
                {
                    ((Relation) container).refreshDesc(this, old);
                }
                else if (container instanceof Property)
                {
                    ((Property) container).refreshDesc(this, old);
                }
                else if (container instanceof Calculate)
                {
                    ((Calculate) container).refreshDesc(this, old);
                }
            }
		}
	}


    public void toXML( final Node parent )
    {
    	Node child = null;
    	
        // When given a whole document, the element becomes its root. It is created with the `cm`
        // prefix and the model namespace, and appended directly.
        if( parent instanceof org.w3c.dom.Document )
        {
        	child = ((org.w3c.dom.Document)parent).createElementNS( "http://www.pure-systems.com/consul/model", "cm:mimedesc" );
        	parent.appendChild( child );
        }
        else
        {
        	child = NodeEx.createChildNode( parent, "mimedesc", "http://www.pure-systems.com/consul/model", "cm" );
        }

        // Attribute names here carry no prefix, unlike the string and stream writers.
        if( hasID() ) 		NodeEx.setAttribute( child, "id", getID().toString() );
        if( hasRestrictionID()) NodeEx.setAttribute( child, "restriction", getRestrictionID().toString() );
        if( hasMimeType() ) NodeEx.setAttribute( child, "mimetype", getMimeType().toString() );
        if( hasLang() ) 	NodeEx.setAttribute( child, "lang", getLang().toString() );
        if( hasEncoding() ) NodeEx.setAttribute( child, "encoding", getEncoding().toString() );

        // Empty content writes no text node, so a later read yields empty content either way.
        if( hasContent() ) NodeEx.setContent( child, getContent() );
    }
    

	
    public void toXMLString( final StringBuffer buffer )
    {
    	// An empty buffer means this element is the start of the output. Only then is the
    	// namespace declared on it.
    	boolean empty = buffer.length() == 0;
    	
        buffer.append("<cm:mimedesc");
		// When appending to a non-empty buffer, no declaration is written, and the `cm:` prefix
		// must be declared by an enclosing element for the result to be well-formed.
		if( empty ) 
		{
			buffer.append(" xmlns:cm=\""); buffer.append("http://www.pure-systems.com/consul/model"); buffer.append("\"");
			empty = false;
		}
        // IDs are appended unescaped, while the text values go through `XMLString.escape`. For
        // example, with ID `x` and MIME type `text/plain` on an empty buffer, the result is
        // `<cm:mimedesc xmlns:cm="…" cm:id="x" cm:mimetype="text/plain"></cm:mimedesc>` followed
        // by a newline.
        if( hasID() ) 		{ buffer.append(" cm:id=\""); buffer.append( getID().toString()); buffer.append("\""); }
        if( hasRestrictionID() ) { buffer.append(" cm:restriction=\""); buffer.append( getRestrictionID().toString()); buffer.append("\""); }
        if( hasMimeType() ) { buffer.append(" cm:mimetype=\""); XMLString.escape( getMimeType().toString(), buffer); buffer.append("\""); }
        if( hasLang() ) 	{ buffer.append(" cm:lang=\""); XMLString.escape( getLang().toString(), buffer); buffer.append("\""); }
        if( hasEncoding() ) { buffer.append(" cm:encoding=\""); XMLString.escape( getEncoding().toString(), buffer); buffer.append("\""); }
        buffer.append(">");

        if( hasContent() ) XMLString.escape( getContent(), buffer);
        buffer.append("</cm:mimedesc>\n");
    }
    
    public void toXMLString( final StringBuffer buffer, final String encoding ) throws java.io.UnsupportedEncodingException
    {
    	boolean empty = buffer.length() == 0;
		// The XML declaration is written only when this element starts the buffer, and it names
		// the requested encoding.
		if( empty ) buffer.append("<?xml version=\"1.0\" encoding=\"").append( encoding ).append("\"?>\n");

		buffer.append("<cm:mimedesc");

		if( empty ) 
		{
			buffer.append(" xmlns:cm=\""); buffer.append("http://www.pure-systems.com/consul/model"); buffer.append("\"");
			empty = false;
		}
        if( hasID() ) 		{ buffer.append(" cm:id=\""); buffer.append( getID().toString()); buffer.append("\""); }
        if( hasRestrictionID() ) { buffer.append(" cm:restriction=\""); buffer.append( getRestrictionID().toString()); buffer.append("\""); }
        // Converts to bytes and back in the requested encoding, so characters that the charset
        // cannot represent become its replacement character before escaping. An unknown encoding
        // name throws `UnsupportedEncodingException`.
        if( hasMimeType() ) { buffer.append(" cm:mimetype=\""); XMLString.escape( new String( getMimeType().toString().getBytes( encoding ), encoding), buffer); buffer.append("\""); }
        if( hasLang() ) 	{ buffer.append(" cm:lang=\""); XMLString.escape( new String( getLang().toString().getBytes( encoding ), encoding), buffer); buffer.append("\""); }
        if( hasEncoding() ) { buffer.append(" cm:encoding=\""); XMLString.escape( new String( getEncoding().toString().getBytes( encoding ), encoding), buffer); buffer.append("\""); }
        buffer.append(">");

        if( hasContent() ) XMLString.escape( new String( getContent().getBytes( encoding ), encoding), buffer);
        buffer.append("</cm:mimedesc>\n");
    }
    
    public void toXMLStream( final java.io.OutputStream stream ) throws java.io.IOException
    {
    	boolean empty = false;
        // `getBytes()` without an argument uses the platform default charset for the markup and
        // the values.
        stream.write("<cm:mimedesc".getBytes());
		if( empty ) 
		{
			stream.write(" xmlns:cm=\"".getBytes()); stream.write( "http://www.pure-systems.com/consul/model".getBytes()); stream.write("\"".getBytes());
			empty = false;
		}
        // Attributes follow the same order and skip rules as the string writers, so the output
        // matches `toXMLString` byte for byte under the default charset.
        if( hasID() ) 		{ stream.write(" cm:id=\"".getBytes()); stream.write( getID().toString().getBytes()); stream.write("\"".getBytes()); }
        if( hasRestrictionID() ) { stream.write(" cm:restriction=\"".getBytes()); stream.write( getRestrictionID().toString().getBytes()); stream.write("\"".getBytes()); }
        if( hasMimeType() ) { stream.write(" cm:mimetype=\"".getBytes()); stream.write( XMLString.escape( getMimeType().toString()).getBytes()); stream.write("\"".getBytes()); }
        if( hasLang() ) 	{ stream.write(" cm:lang=\"".getBytes()); stream.write( XMLString.escape( getLang().toString()).getBytes()); stream.write("\"".getBytes()); }
        if( hasEncoding() ) { stream.write(" cm:encoding=\"".getBytes()); stream.write( XMLString.escape( getEncoding().toString()).getBytes()); stream.write("\"".getBytes()); }
        stream.write(">".getBytes());

        if( hasContent() ) stream.write(XMLString.escape( getContent()).getBytes());
        stream.write("</cm:mimedesc>\n".getBytes());
    }
    

    public void toXMLStream( final java.io.OutputStream stream, final String encoding ) throws java.io.IOException
    {
    	boolean empty = false;
    	if( empty )
    	{
    		stream.write("<?xml version=\"1.0\" encoding=\"".getBytes( encoding ));
    		stream.write( encoding.getBytes( encoding ));
    		stream.write("\"?>\n".getBytes( encoding ));
    	}
    	// The markup and every value are encoded with the named charset. An unknown name throws
    	// `UnsupportedEncodingException`, and that is an `IOException`.
    	stream.write("<cm:mimedesc".getBytes( encoding ));
		if( empty ) 
		{
			stream.write(" xmlns:cm=\"".getBytes( encoding )); stream.write( "http://www.pure-systems.com/consul/model".getBytes( encoding )); stream.write("\"".getBytes( encoding ));
			empty = false;
		}
        if( hasID() ) 		{ stream.write(" cm:id=\"".getBytes( encoding )); stream.write( getID().toString().getBytes( encoding )); stream.write("\"".getBytes( encoding )); }
        if( hasRestrictionID() ) { stream.write(" cm:restriction=\"".getBytes( encoding )); stream.write( getRestrictionID().toString().getBytes( encoding )); stream.write("\"".getBytes( encoding )); }
        if( hasMimeType() ) { stream.write(" cm:mimetype=\"".getBytes( encoding )); stream.write( XMLString.escape( getMimeType().toString()).getBytes( encoding )); stream.write("\"".getBytes( encoding )); }
        if( hasLang() ) 	{ stream.write(" cm:lang=\"".getBytes( encoding )); stream.write( XMLString.escape( getLang().toString()).getBytes( encoding )); stream.write("\"".getBytes( encoding )); }
        if( hasEncoding() ) { stream.write(" cm:encoding=\"".getBytes( encoding )); stream.write( XMLString.escape( getEncoding().toString()).getBytes( encoding )); stream.write("\"".getBytes( encoding )); }
        stream.write(">".getBytes( encoding ));

        // Content is escaped first and encoded afterwards, so escape sequences such as `&lt;` are
        // encoded like any other text.
        if( hasContent() ) stream.write(XMLString.escape( getContent()).getBytes( encoding ));
        stream.write("</cm:mimedesc>\n".getBytes( encoding ));
    }
    

    public void fromXML( final Node parent )
    {       
        // Same snapshot-then-clear sequence as `fromObject`, so the container sees the state from
        // before the load as `old`.
        final IPVIdentifiable container = getParentContainer();
        final Desc old       = getFactory().newDesc( this );

        clear();

        // A null node leaves the object cleared, with an empty ID, yet the container is still
        // notified below.
        if( parent != null )  
        {
        	Node node= parent; 
	        // A document is read through its root element, which matches the way `toXML` writes
	        // into a document.
	        if( parent instanceof org.w3c.dom.Document ) 
			{
				node = ((org.w3c.dom.Document) parent).getDocumentElement();
			}
	        final NodeEx parentEx = new NodeEx( node );
			
	        String idValue = parentEx.getAttribute( "id" );
	        // Empty attribute values are skipped, so those fields keep the defaults that `clear()`
	        // set.
	        if( !"".equals( idValue )) setID( new ID( idValue ));
	        String restrictionValue = parentEx.getAttribute( "restriction" );
	        if( !"".equals( restrictionValue )) setRestrictionID( new ID( restrictionValue ));
	        String mimeTypeValue = parentEx.getAttribute( "mimetype" );
	        if( !"".equals( mimeTypeValue )) setMimeType( PooledString.pool( mimeTypeValue ));
	        String langValue = parentEx.getAttribute( "lang" );
	        if( !"".equals( langValue )) setLang( PooledString.pool( langValue ));
	        String encodingValue = parentEx.getAttribute( "encoding" );
	        if( !"".equals( encodingValue )) setEncoding( PooledString.pool( encodingValue ));
	        String contentValue = parentEx.getContent();
	        // Content is set unconditionally, so empty text replaces any earlier content.
	        setContent( contentValue );
	
			// A node without an `id` attribute still produces a description with a fresh ID.
			if( !hasID() )
			{
				setID( new ID() );
			}
        }
        
        if( container != null )
        {
            // Dispatches to the first matching container type. Unmatched container types are not
            // notified.
            if( container instanceof ConsulModel ) ((ConsulModel) container).refreshDesc( this, old );
            else if( container instanceof Restriction ) ((Restriction) container).refreshDesc( this, old );
            else if( container instanceof Element ) ((Element) container).refreshDesc( this, old );
            else if( container instanceof Relation ) ((Relation) container).refreshDesc( this, old );
        	else if( container instanceof Property ) ((Property) container).refreshDesc( this, old );
            else if( container instanceof Calculate ) ((Calculate) container).refreshDesc( this, old );
        }
    }
    

}
