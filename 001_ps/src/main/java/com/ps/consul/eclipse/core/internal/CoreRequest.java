package com.ps.consul.eclipse.core.internal;

import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * a request sent to a core. Consists of the following XML-Structure
 * <pre>
 * &lt;request sid="10"&gt;
 *   &lt;request_xml_doc process="true|false"&gt;
 *     &lt;reply/&gt;
 *     &lt;cancel/&gt;
 *   &lt;/request_xml_doc&gt;
 * &lt;/request&gt;
 * </pre>
 */

public class CoreRequest
{
    /**
     * The wrapping "request" element. Each constructor or newRequest call replaces it, which drops
     * any replies or cancels added before.
     */
    private Element m_Element = null;

    /**
     * return the request
     * @return Element
     */
    public Element getRequest() {
        return m_Element;
    }

    /**
     * construct a simple Request
     * @param request
     */
    public CoreRequest( Node request ) {
        // Without an ID, the request carries no "sid" attribute.
        m_Element = requestTags( request );
    }

    /**
     * construct a request with an ID
     * @param rid the request ID
     * @param request
     */
    public CoreRequest( ID rid, Node request ) {
        m_Element = requestTags( request );
        // The ID goes on the outer "request" element, not on the wrapped request node.
        NodeEx.setAttribute( m_Element, "sid", rid.toString() );
    }

    /**
     * set a new Request
     * @param request
     * @return Element the new request element
     */
    public Element newRequest( Node request ) {
        m_Element = requestTags( request );
        return m_Element;
    }

    /**
     * set a new Request with ID
     * @param rhid the request ID
     * @param request
     * @return Element the new request element
     */
    public Element newRequest( ID rhid, Node request ) {
        m_Element = requestTags( request );
        NodeEx.setAttribute( m_Element, "sid", rhid.toString() );
        return m_Element;
    }

    /**
     * add a reply into the request
     * @param reply
     */
    public void addReply( Node reply ) {
        // Replies and cancels both mark the request with process="false".
        addChild( reply, false );
    }

    /**
     * add a cancel into the request
     * @param cancel
     */
    public void addCancel( Node cancel ) {
        addChild( cancel, false );
    }

    /**
     * add a child into the request
     * @param node
     * @param process
     */
    private void addChild( Node node, boolean process ) {
        // Does nothing while no request is set. The first child is the node passed to requestTags.
        if( m_Element != null && m_Element.hasChildNodes() ) {
            // A deep copy is imported into the request's document, so the caller's node is never
            // moved or changed.
            m_Element.getFirstChild().appendChild( m_Element.getOwnerDocument().importNode( node, true ) );
            // Overwritten on every call, so the last added child decides the flag.
            NodeEx.setAttribute( m_Element.getFirstChild(), "process", Boolean.toString( process ) );
        }
    }

    /**
     * create the request tags
     * @param node
     * @return Node
     */
    private Element requestTags( Node node ) {
        NodeEx nodeex = new NodeEx( node );

        // create the request tag
        Element parent = (Element)nodeex.createNode( "request" );

        // and put it in the request tag
        Node child = node;
        // The node is appended as-is and becomes the only child of the wrapper. addChild relies on
        // that.
        parent.appendChild( child );

        // return the request tag
        return parent;
    }
}
