/*
 * Wraps an IResultListener so that each incoming result is first handed to the TransformManager's
 * handleTransformationResult, together with the variant model IDs given at construction, and only
 * then forwarded to the wrapped listener. Methods that exist only on IResultListener2 are
 * forwarded only when the wrapped listener implements that interface. Otherwise getters return
 * ID.EMPTY, null or an empty list, and setters do nothing.
 */
package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.IResultListener2;
import com.ps.consul.eclipse.core.Message;
import com.ps.consul.eclipse.core.internal.TransformManager;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;

/**
 * This class is used in the case that a result needs to be evaluated in
 * the core before the application of the transformation result
 *
 */
public class TransformResultListenerWrapper implements IResultListener2 {
	
	TransformManager m_TransformManager = null;
	IResultListener m_Listener = null;
	List<ID>		m_VDMIDs = null;

	/**
	 * @param manager
	 * @param listener
	 * @param vdmIDs
	 */
	public TransformResultListenerWrapper(TransformManager manager, IResultListener listener, List<ID> vdmIDs) {
		m_TransformManager = manager;
		m_Listener = listener;
		m_VDMIDs = vdmIDs;
	}

	/**
	 * Falls back to ID.EMPTY, not null, when the wrapped listener has no IResultListener2 support.
	 */
	public ID getResultID() {
		ID rid = ID.EMPTY;
		if(m_Listener instanceof IResultListener2) {
			rid = ((IResultListener2)m_Listener).getResultID();
		}
		return rid;
	}

	public void setResultID(ID rid) {
		if(m_Listener instanceof IResultListener2) {
			((IResultListener2)m_Listener).setResultID(rid);
		}
	}

	public URL getServerURL() {
		URL url = null;
		if(m_Listener instanceof IResultListener2) {
			url = ((IResultListener2)m_Listener).getServerURL();
		}
		return url;
	}
	
	public void setServerURL(URL url) {
		if(m_Listener instanceof IResultListener2) {
			((IResultListener2)m_Listener).setServerURL(url);
		}	
	}
	
	/**
	 * The fallback Collections.emptyList() is immutable, so callers must not add to the returned
	 * list.
	 */
	public List<Node> getSubResults() {
		List<Node> res = Collections.emptyList();
		if(m_Listener instanceof IResultListener2) {
			res = ((IResultListener2)m_Listener).getSubResults();
		}
		return res;
	}

	/**
	 * The manager handles the sub result before the wrapped listener receives it, so its
	 * processing is done by the time the listener reacts.
	 */
	public void addSubResult(Node subresult) {
		handleResult(subresult);
		m_Listener.addSubResult(subresult);
	}

	public List<Message> getMessages() {
		List<Message> res = Collections.emptyList();
		if(m_Listener instanceof IResultListener2) {
			res = ((IResultListener2)m_Listener).getMessages();
		}
		return res;
	}
	
	public void addMessage(Message message) {
		if(m_Listener instanceof IResultListener2) {
			((IResultListener2)m_Listener).addMessage(message);
		}
	}


	public Node getFault() {
		return m_Listener.getFault();
	}


	public Node getResult() {
		return m_Listener.getResult();
	}


	public Node getSuccess() {
		return m_Listener.getSuccess();
	}


	public boolean hasFault() {
		return m_Listener.hasFault();
	}


	public boolean hasResult() {
		return m_Listener.hasResult();
	}


	public boolean hasSuccess() {
		return m_Listener.hasSuccess();
	}


	/**
	 * A fault gives the manager a null node rather than the fault, so the manager is still
	 * notified but receives no result content.
	 */
	public void setFault(Node fault) {
		handleResult(null);
		m_Listener.setFault(fault);
	}


	/**
	 * Only a node whose name is exactly "result" reaches the manager. Any other node name makes
	 * the manager receive null, while the listener always gets the original node.
	 */
	public void setResult(Node result) {
		if(NodeEx.getName(result).equals("result")) {
			handleResult(result);
		} else {
			handleResult(null);
		}
		m_Listener.setResult(result);
	}


	public void setSuccess(Node success) {
		handleResult(success);
		m_Listener.setSuccess(success);
	}

	private void handleResult(Node result) {
		m_TransformManager.handleTransformationResult(m_VDMIDs,result);
		
	}
	
}
