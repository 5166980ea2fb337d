package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.Messages;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.text.MessageFormat;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * handles the response out of a core request
 */

public class CoreResponse {
    public static String RESULT_SUCCESS = "success";
    public static String RESULT_FAILED = "failed";
    public static String RESULT_ACCEPT = "accept";

    private String m_Return     = null;
    private ID     m_Result_ID  = null;
    private Node m_Result     = null;
    private Node m_SubResults = null;
    private Node m_Messages   = null;
    private Node m_Fault      = null;
    private Node m_Updates    = null;
    private Node m_Ticket     = null;


    /**
     * return a CoreException
     * @param resCode the result code of the exception
     * @param message the descriptive message of the exception
     * @return CoreException the core exception
     */
    private CoreException makeCoreException( int resCode, String message ) {
        // Every parse error below uses code 4710. Only the message tells the cases apart.
        String pluginID = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
        IStatus status = new Status( IStatus.ERROR, pluginID, resCode, message, null );
        CoreException ce = new CoreException( status );
        return ce;
    }


    /**
     * handle the success case
     * @throws CoreException
     */
    private void successHandling() throws CoreException {
        // when success mode we should have a least the result tag
        if( m_Result == null ) {
            CoreException ce = makeCoreException( 4710, Messages.CoreResponse_3 );
            throw ce;
        }
    }

    /**
     * handle the fault case
     * @throws CoreException
     */
    private void faultHandling() throws CoreException {
        // first we should have a fault tag
        // if it doesn't exists, this is a exception
        if( m_Fault == null ) {
            CoreException ce = makeCoreException( 4710, Messages.CoreResponse_4 );
            throw ce;
        }
    }

    /**
     * handle the accept case
     * @throws CoreException
     */
    private void acceptHandling() throws CoreException {
        // we should have an result id, doesn't matter with the name
        if( m_Result_ID == null || m_Result_ID.toString().equals( "" ) ) {
            CoreException ce = makeCoreException( 4710, Messages.CoreResponse_6 );
            throw ce;
        }
    }


    /**
     * construct the core response
     * @param reply the plain response
     * @throws CoreException
     */
    public CoreResponse( Node reply ) throws CoreException {
        // test the response
        if( reply.getNodeName().equals( "response" ) && NodeEx.hasAttribute( reply, "result" ) ) {
            // Compared with equals, so "Success" or a value with spaces falls through to the
            // unknown-result error.
            m_Return = NodeEx.getAttribute( reply, "result" );

            NodeEx node = new NodeEx( reply );
            // All tags are looked up before the result is checked, so updates, ticket and messages
            // can be read for every accepted result state.
            m_Result = node.find( "result" );
            m_SubResults = node.find( "subresults" );
            m_Messages = node.find( "messages" );
            m_Updates = node.find( "updates" );
            m_Ticket  = node.find( "sessionticket" );
            m_Fault = node.find( "fault" );

            // we can have several return states
            if( m_Return.equals( RESULT_FAILED ) ) {
                faultHandling();
            } else if( m_Return.equals( RESULT_SUCCESS ) ) {
                successHandling();
            } else if( m_Return.equals( RESULT_ACCEPT ) ) {
                // In the accept case, the result tag carries only the "rid" attribute. It is read
                // before m_Result is cleared.
                if( NodeEx.hasAttribute( m_Result, "rid" ) ) {
                    m_Result_ID = new ID( NodeEx.getAttribute( m_Result, "rid" ) );
                }
                // After an accept, getResult() returns null and hasResult() is false. The only
                // payload is getAcceptID().
                m_Result = null;
                // An empty "rid" is rejected the same way as a missing one.
                acceptHandling();
            } else {
                // other results are undefined
                CoreException ce = makeCoreException( 4710,
                        MessageFormat.format( Messages.CoreResponse_17, m_Return ) );
                throw ce;
            }
        } else {
            // this is a illegal tag
            CoreException ce = makeCoreException( 4710, Messages.CoreResponse_14 );
            throw ce;
        }
    }

    /**
     * return the result
     * @return Node the result
     */
    public Node getResult() {
        return m_Result;
    }

    /**
     * return the subresults
     * @return NodeList subresults
     */
    public NodeList getSubResults() {
        // Dereferences m_SubResults directly, so a subresults tag must be present. hasSubResults()
        // tests this, but only for success.
        return m_SubResults.getChildNodes();
    }

    /**
     * return the messages
     * @return NodeList messages
     */
    public NodeList getMessages() {
        // Needs a messages tag, like getSubResults(). Check with hasMessages() first.
        return m_Messages.getChildNodes();
    }

    /**
     * return the updates
     * @return Node updates
     */
    public Node getUpdates() {
        return m_Updates;
    }

    /**
     * return the fault
     * @return Node fault
     */
    public Node getFault() {
        return m_Fault;
    }

    /**
     * return the accpt ID
     * @return ID the accept id
     */
    public ID getAcceptID() {
        return m_Result_ID;
    }

    /**
     * return the ticket
     * @return ID the session ticket
     */
    public ID getTicket() {
        // Builds a new ID from the text of the sessionticket tag on every call. Check with
        // hasTicket() first.
        return new ID( NodeEx.getContent( m_Ticket ) );
    }

    /**
     * are there a result
     * @return boolean
     */
    public boolean hasResult() {
        if( m_Return.equals( RESULT_SUCCESS ) && m_Result != null ) {
            return true;
        }
        return false;
    }

    /**
     * are there subresults
     * @return boolean
     */
    public boolean hasSubResults() {
        boolean ret = false;
        ret = m_Return.equals( RESULT_SUCCESS ) && m_SubResults != null && m_SubResults.hasChildNodes();
        return ret;
    }

    /**
     * are ther messages out
     * @return boolean
     */
    public boolean hasMessages() {
        boolean ret = false;
        ret = m_Return.equals( RESULT_SUCCESS ) && m_Messages != null && m_Messages.hasChildNodes();
        return ret;
    }

    /**
     * are ther updates
     * @return boolean
     */
    public boolean hasUpdates() {
        // Unlike result, messages and fault, updates are reported whatever the result state is.
        if( m_Updates != null && m_Updates.hasChildNodes() ) {
            return true;
        }
        return false;
    }

    /**
     * is ther a fault
     * @return boolean
     */
    public boolean hasFault() {
        if( m_Return.equals( RESULT_FAILED ) && m_Fault != null ) {
            return true;
        }
        return false;
    }

    /**
     * is there a accept ID
     * @return boolean
     */
    public boolean hasAcceptID() {
        if( m_Return.equals( RESULT_ACCEPT ) && m_Result_ID != null )
            return true;
        return false;
    }

    /**
     * is ther a session ticket
     * @return boolean
     */
    public boolean hasTicket() {
        // Independent of the result state. The ticket is present only if the tag was sent.
        if( m_Ticket != null )
            return true;
        return false;
    }
}
