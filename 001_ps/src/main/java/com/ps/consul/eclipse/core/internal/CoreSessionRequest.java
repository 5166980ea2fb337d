package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreServerDesc;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.Messages;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;
import com.ps.xml.XPathWrapper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * a class that generates different session request used to open and close the
 * session and sending queries to the core
 */
public class CoreSessionRequest {

    /**
     * returns to the core framework used document
     * @return DocumentEx
     */
    private static DocumentEx getDocument() {
        // Each message is built in its own fresh document, so nodes from two messages never share
        // an owner document.
        DocumentEx doc = new DocumentEx();
        try {
            doc.create();
        } catch (ParserConfigurationException e) {
            // The failure is only logged. The document is still returned to the caller.
            Logger.log( e );
        }
        return doc;
    }

    /**
     * create a OpenSessionMessage
     * @param aType the type of the authentication
     * @param aContent the content of the authentication
     * @return Node the session open msg, see Core API
     */
    static public Node createOpenSessionMsg( String aType, String aContent ) {
        DocumentEx doc = getDocument();
        Node sOpen = doc.createNode( "sessionopen" );
        Node auth  = doc.createNode( "auth" );

        NodeEx.setAttribute( auth, "type", aType );
        // The user name comes from the local JVM, not from the authentication content.
        NodeEx.setAttribute( auth, "username", System.getProperty("user.name") );
        NodeEx.setContent( auth, aContent );
        sOpen.appendChild( auth );
        return sOpen;
    }

    /**
     * create a OpenSessionMessage
     * @param aType the type of the authentication
     * @param aContent the content of the authentication
     * @return Node the session open msg, see Core API
     */
    static public Node createOpenSessionMsg( String aType, Node aContent ) {
        DocumentEx doc = getDocument();
        Node sOpen = doc.createNode( "sessionopen" );
        Node auth  = doc.createNode( "auth" );

        NodeEx.setAttribute( auth, "type", aType );
        NodeEx.setAttribute( auth, "username", System.getProperty("user.name") );
        // The content node belongs to another document and must be imported before it can be
        // appended. The caller's node stays unchanged.
        aContent = doc.getDoc().importNode( aContent, true );
        auth.appendChild( aContent );
        sOpen.appendChild( auth );
        return sOpen;
    }

    /**
     * create a SessionCloseMessage
     * @return Node the session close msg, see Core API
     */
    static public Node createCloseSessionMsg() {
        DocumentEx doc = getDocument();
        Node sClose = doc.createNode( "sessionclose" );
        return sClose;
    }

    /**
     * create a UpdateServiceMessage
     * @param mode the mode of the service update
     * @return Node the update service msg, see Core API
     */
    static public Node createUpdateServiceMsg( String mode ) {
        DocumentEx doc = getDocument();
        Node node = doc.createNode( "updateservice" );
        NodeEx.setAttribute( node, "mode", mode );
        return node;
    }

    /**
     * create a Property
     * @param doc the used document
     * @param name the name of the property
     * @param value the value for a set or null for a get
     * @return Node the property, see Core API
     */
    static public Node createProperty( Document doc, String name, String value ) {
        Node n;
        n = doc.createElement("property");
        NodeEx.setAttribute(n, "name", name );

        // A null value leaves the property empty, which makes it a get. A value makes it a set.
        if( value != null ) {
            NodeEx.setContent( n, value );
        }
        return n;
    }

    /**
     * create a SetPropertyMessage
     * @return Node, the message, see Core API
     */
    static public Node createSetPropertyMsg() {
        return getDocument().getDoc().createElement( "setproperty" );
    }

    /**
     * create a GetPropertyMessage
     * @return Node, the message, see Core API
     */
    static public Node createGetPropertyMsg() {
        Node node = getDocument().getDoc().createElement( "getproperty" );
        return node;
    }

    /**
     * add a Property
     * @param propertyMsg the property to be added into
     * @param name the name of the added property
     * @param value the value of the added property
     * @return Node, the message, see Core API
     */
    static public Node addProperty( Node propertyMsg, String name, String value ) {
        // The property is created in the message's own document so that appendChild accepts it.
        Node n = createProperty( propertyMsg.getOwnerDocument(), name, value );
        propertyMsg.appendChild( n );
        return n;
    }

    /**
     * get properties
     * @param core the core to which the get message is send to
     * @param properties the names of the properties
     * @return String[] the values of the properties
     * @throws CoreException
     */
    static public String[] getProperties( ICoreManager core, String [] properties ) throws CoreException {
        String [] res = null;
        Node getPropertyMsg = CoreSessionRequest.createGetPropertyMsg();
        for( int i = 0 ; i < properties.length ; i++ ) {
            // One empty property per name, in the same order as the result array.
            CoreSessionRequest.addProperty( getPropertyMsg, properties[i], null );
        }
        Node result = core.requestSession( getPropertyMsg );
        if( result != null ) {
            // Returns null when the core gives no result. Otherwise it returns one value per name,
            // in the order asked.
            res = parsePropResult( properties, result );
        }
        return res;
    }

    static public void setPropertiesToConnectedCores( String [] properties, String [] values ) throws CoreException {
        // send properties to all connected cores
        Collection<CoreServerDesc> descs = ConsulCorePlugin.getDefault().getKnownCores();
        // Known cores go first and the local core last. An exception from one core stops the rest.
        // The returned values are ignored.
        Iterator<CoreServerDesc> iter = descs.iterator();
        while( iter.hasNext() ) {
            CoreServerDesc desc = iter.next();
            ICoreManager core= ConsulCorePlugin.getDefault().getCoreManager( desc.getURL() );
            // Cores that are not connected are skipped and get no update.
            if( core != null && core.isConnected() ) {
                setProperties( core, properties, values );
            }
        }

        ICoreManager lm = ConsulCorePlugin.getDefault().getLocalCoreManager();
        if( lm != null && lm.isConnected() ) {
            setProperties( lm, properties, values );
        }
    }
    /**
     * Set properties
     * @param core the core to which the set message is send to
     * @param properties the names of the properties
     * @param values the values of the properties
     * @return String[] the values of the properties
     * @throws CoreException
     */
    public static String [] setProperties( ICoreManager core, String [] properties, String [] values )
        throws CoreException {
        String [] res = null;

        Node setPropertyMessage = createSetPropertyMsg();
        for( int i = 0 ; i < properties.length ; i++ ) {
            // The values array must be at least as long as properties. values[i] pairs with
            // properties[i].
            addProperty( setPropertyMessage, properties[i], values[i] );
        }
        Node result = core.requestSession( setPropertyMessage );
        if( result != null ) {
            res = parsePropResult( properties, result );
        }
        return res;
    }

    /**
     * parse a set/get property response
     * @param properties the names of the properties
     * @param result the response
     * @return String[] the values of the properties
     * @throws CoreException
     */
    private static String [] parsePropResult( String [] properties, Node result )
        throws CoreException {
        // now process result message
        
        String pluginID = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
        // One status is shared by all failures: a property that is missing or cannot be selected.
        IStatus status = new Status( IStatus.ERROR, pluginID, 4710, Messages.CoreSessionRequest_17, null );
        String [] res = new String[ properties.length ];
        for( int i = 0 ; i < properties.length ; i++ ) {
            // Only direct "property" children are matched. For example, the name "timeout" gives
            // ./property[@name="timeout"].
            String path = "./property[@name=\"" + properties[ i ] + "\"]";
            try {
                // If the response has several properties with the same name, the first one is
                // used.
                Node prop = XPathWrapper.selectSingleNode( result, path );
                if( prop != null ) {
                    res[ i ] = NodeEx.getContent( prop );
                } else {
                    // All names are required. One missing property fails the whole call, and no
                    // partial array is returned.
                    throw new CoreException( status );
                }
            } catch (TransformerException e) {
                throw new CoreException( status );
            }
        }
        return res;
    }

    /**
     * returns the server URL, retrieved from the session info message.
     * @param sInfo the session info
     * @return URL the url of the server, null if no url found
     */
    static public URL getServerUrl( Node sInfo ) {
        URL updURL = null;
        if( sInfo != null ) {
            Node loc = NodeEx.find( sInfo, "location" );
            if( loc != null && NodeEx.hasAttribute( loc, "url" ) ) {
                String url = NodeEx.getAttribute( loc, "url" );
                // A url ending in "-1" is treated as no server and yields null.
                if( !url.endsWith( "-1" ) ) {
                    try {
                        updURL = new URL( url );
                    } catch (MalformedURLException e) {
                        // A malformed url is logged, and the method returns null instead of
                        // throwing.
                        Logger.log( e );
                    }
                }
            }
        }
        return updURL;
    }
}
