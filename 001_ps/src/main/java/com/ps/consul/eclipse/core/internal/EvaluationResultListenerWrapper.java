/*
 * Sits between a core request and the caller's result listener: every call is forwarded to the
 * wrapped listener, and the calls that deliver a reply first pass it to
 * EvaluationManager.handleEvaluationResult together with the request's models list, so results get
 * cached and post-evaluation events fire. The list is shared with the manager and shrinks as
 * models are answered. Replies reach the manager only while the wrapped listener has no result
 * yet, except sub-results, which are always passed on. IResultListener2 calls reach the wrapped
 * listener only when it implements that interface; otherwise neutral defaults are returned.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.IResultListener2;
import com.ps.consul.eclipse.core.Message;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/*ds
* DT:Type: wrapper class
* DT:Effect: This class wraps a result listener and the evaluation manager into
* one object for asynchronous evaluation requests. When results arrive from
* the core it invokes the manager to do the necessary maintenance work.
 */
public class EvaluationResultListenerWrapper implements IResultListener2
{
    private EvaluationManager m_Manager = null;
    /**
     * The same list object is passed on every call; handleEvaluationResult removes answered models
     * from it and empties it on failure.
     */
    private List<IPVVariantModel> m_Models = null;
    private IResultListener m_Listener = null;

    public EvaluationResultListenerWrapper(EvaluationManager manager, List<IPVVariantModel> models, IResultListener listener)
    {
        m_Manager = manager;
        m_Models = models;
        m_Listener = listener;
    }

    /*
     * @see com.ps.consul.eclipse.core.IResultListener2#getResultID()
     */
    public ID getResultID()
    {
        // ID.EMPTY when the wrapped listener is a plain IResultListener.
        ID rid = ID.EMPTY;

        if (m_Listener instanceof IResultListener2)
        {
            rid = ((IResultListener2)m_Listener).getResultID();
        }
        return rid;
    }

    /*
     * @see com.ps.consul.eclipse.core.IResultListener2#setResultID(com.ps.xml.ID)
     */
    public void setResultID(ID rid)
    {
        if (m_Listener instanceof IResultListener2)
        {
            ((IResultListener2)m_Listener).setResultID(rid);
        }
    }

    /*
     * @see com.ps.consul.eclipse.core.IResultListener2#getServerURL()
     */
    public URL getServerURL()
    {
        URL url = null;

        if (m_Listener instanceof IResultListener2)
        {
            url = ((IResultListener2)m_Listener).getServerURL();
        }
        return url;
    }

    /*
     * @see com.ps.consul.eclipse.core.IResultListener2#setServerURL(java.net.URL)
     */
    public void setServerURL(URL url)
    {
        if (m_Listener instanceof IResultListener2)
        {
            ((IResultListener2)m_Listener).setServerURL(url);
        }
    }

    /*
     * @see com.ps.consul.eclipse.core.IResultListener#getFault()
     */
    public Node getFault()
    {
        Node node = m_Listener.getFault();
        return node;
    }

    /*
     * @see com.ps.consul.eclipse.core.IResultListener#getResult()
     */
    public Node getResult()
    {
        Node node = m_Listener.getResult();
        return node;
    }

    /*
     * @see com.ps.consul.eclipse.core.IResultListener#getSuccess()
     */
    public Node getSuccess()
    {
        Node node = m_Listener.getSuccess();
        return node;
    }

    /*
     * @see com.ps.consul.eclipse.core.IResultListener#hasFault()
     */
    public boolean hasFault()
    {
        boolean res = m_Listener.hasFault();
        return res;
    }

    /*
     * @see com.ps.consul.eclipse.core.IResultListener#hasResult()
     */
    public boolean hasResult()
    {
        boolean res = m_Listener.hasResult();
        return res;
    }

    /*
     * @see com.ps.consul.eclipse.core.IResultListener#hasSuccess()
     */
    public boolean hasSuccess()
    {
        boolean res = m_Listener.hasSuccess();
        return res;
    }

    /*
     * @see com.ps.consul.eclipse.core.IResultListener#setFault(org.w3c.dom.Node)
     */
    public void setFault(Node fault)
    {
        // A fault that arrives before any result marks every still-pending model as failed with a
        // null result before the wrapped listener sees it.
        if (!m_Listener.hasResult())
        {
            handleResult(null);
        }
        m_Listener.setFault(fault);
    }

    /*
     * @see com.ps.consul.eclipse.core.IResultListener#setResult(org.w3c.dom.Node)
     */
    public void setResult(Node result)
    {
        if (!m_Listener.hasResult())
        {
            // Only a node named result is searched for evaluate entries; any other node counts as
            // a failure for all pending models. Once the wrapped listener holds a result, later
            // replies are forwarded without touching the cache.
            if (NodeEx.getName(result).equals("result")) //$NON-NLS-1$
            {
                handleResult(result);
            }
            else
            {
                handleResult(null);
            }
        }
        m_Listener.setResult(result);
    }

    /*
     * @see com.ps.consul.eclipse.core.IResultListener#setSuccess(org.w3c.dom.Node)
     */
    public void setSuccess(Node success)
    {
        if (!m_Listener.hasResult())
        {
            // The success node goes to the manager unchanged; if it holds no evaluatelist or
            // evaluate element, the pending models stay untouched.
            handleResult(success);
        }
        m_Listener.setSuccess(success);
    }

    private void handleResult(Node result)
    {
        m_Manager.handleEvaluationResult(m_Models, result);
    }
    
    /*
     * @see com.ps.consul.eclipse.core.IResultListener2#getSubResults()
     */
    public List<Node> getSubResults()
    {
        // Empty list when the wrapped listener does not implement IResultListener2.
        List<Node> res = Collections.emptyList();
        if (m_Listener instanceof IResultListener2)
        {
            res = ((IResultListener2) m_Listener).getSubResults();
        }
        return res;
    }

    /*
     * @see com.ps.consul.eclipse.core.IResultListener2#addSubResult(org.w3c.dom.Node)
     */
    public void addSubResult(Node subresult)
    {
        // Each sub-result is handled as it arrives, with no hasResult check, so models answered
        // early get their events before the final result, which then only fires events for models
        // still pending.
        handleResult(subresult);
        m_Listener.addSubResult(subresult);
    }

    /*
     * @see com.ps.consul.eclipse.core.IResultListener2#getMessages()
     */
    public List<Message> getMessages()
    {
        List<Message> res = Collections.emptyList();
        if (m_Listener instanceof IResultListener2)
        {
            res = ((IResultListener2) m_Listener).getMessages();
        }
        return res;
    }

    /*
     * @see com.ps.consul.eclipse.core.IResultListener2#addMessage(com.ps.consul.eclipse.core.Message)
     */
    public void addMessage(Message message)
    {
        if (m_Listener instanceof IResultListener2)
        {
            ((IResultListener2) m_Listener).addMessage(message);
        }
    }
}
