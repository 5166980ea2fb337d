/*
 * Runs a loop against a SOAP service: each pass sends an update request for the session and then
 * drains every queued response. It routes server upcall requests, model updates, problems,
 * messages, sub-results and final results. Items that arrive before a listener is registered are
 * parked in per-result-ID maps and handed over when addResultListener is called, so arrival order
 * does not matter. setChild attaches a replacement thread, copies the parked state to it and stops
 * this loop after its current pass. Upcall replies and cancels go out on worker threads over a
 * second connection, and their responses join the same queue.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreConnection;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.IResultListener2;
import com.ps.consul.eclipse.core.Message;
import com.ps.consul.eclipse.core.Messages;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AsyncUpdaterThread extends Thread {
	
	private URL m_ServiceUrl = null;
	/**
	 * The loop's own update calls use m_Connection, while worker threads share m_ReplyConnection,
	 * so a reply does not wait on the lock held during an update call.
	 */
	private final ICoreConnection m_Connection = new SOAPServerConnection(SOAPServerConnection.NO_TIMEOUT);
	private final ICoreConnection m_ReplyConnection = new SOAPServerConnection(SOAPServerConnection.NO_TIMEOUT);
	/**
	 * Listeners waiting for a final result, keyed by result ID; an entry is removed once its
	 * result is delivered.
	 */
	private final HashMap<ID,IResultListener> m_ResultListeners = new HashMap<ID, IResultListener>();
	/**
	 * Parked results, sub-results and messages for IDs with no registered listener yet;
	 * addResultListener drains them.
	 */
	private final HashMap<ID,Node> m_Results = new HashMap<ID,Node>();
	private final HashMap<ID,List<Node>> m_SubResults = new HashMap<ID, List<Node>>();
	private final HashMap<ID,List<Message>> m_Messages = new HashMap<ID, List<Message>>();
	
	private final IModelManager m_ModelMan = ConsulCorePlugin.getDefault().getModelManager();
	
	private CoreManager m_CoreMan = null;
	private ID m_Sid = null;
	
	private DocumentEx m_Doc = new DocumentEx();
	
	private Node m_Fault = null;
	private AsyncUpdaterThread m_Child = null;
	/**
	 * A synchronized list, because worker threads append responses while the loop removes them.
	 */
	private List<Element> m_ResponseList = Collections.synchronizedList(new ArrayList<Element>());
	
	public AsyncUpdaterThread(CoreManager cman, URL url) {
		m_CoreMan = cman;
		m_ServiceUrl = url;
		try {
			m_Sid = cman.getSessionKey();
			m_Doc.create();
		} catch (Exception e) {
			Logger.log(e);
		}
	}
	
	private CoreRequest createRequest() {
		Node update = m_Doc.createNode("update");
		CoreRequest req = new CoreRequest(m_Sid, update);
		return req;
	}
	
	private void sendRequest(ICoreConnection connection, CoreRequest request) throws CoreException {
		Element response = null;
		// Serialize calls on the same connection
		synchronized (connection) {
			response = connection.call("update", request.getRequest(), m_ServiceUrl);
		}
		m_ResponseList.add(response);
	}

	public void run() {

		// The loop ends when it is interrupted, by a finished response or an error, or once a
		// child has taken over; the check runs only between passes.
		while(!isInterrupted() && getChild()==null) {
			try {
				// Send updater request
				sendRequest(m_Connection, createRequest());
				
				// Process each of the responses.
				// Processing might create new threads whose processing can add more responses
				// to m_ResponseList. This ensures us that processing continues for as long
				// as there is something to process.
				while (!m_ResponseList.isEmpty()) {
					// Get first item from list
					Element response = m_ResponseList.remove(0);
					// Decode and process it.
					UpdaterResponse res = new UpdaterResponse(response);
					// Within one response the parts are handled in this order: upcall request,
					// updates and problems, messages, sub-results, then final results. Messages
					// and sub-results for an ID therefore reach its listener before that result
					// does.
					if (res.hasRequest()) {
						handleRequest(res);
					}
					if (res.hasUpdates()) {
						handleUpdatesAndProblems(res);
					}
					if (res.hasMessages()) {
						addMessages(res.getMessages());
					}
					if (res.hasSubResults()) {
						addSubResults(res.getSubResults());
					}
					if (res.hasResults()) {
						addResults(res.getResults());
					}
					// Sets the interrupt flag only; responses still queued are drained before the
					// outer condition ends the loop.
					if (res.isFinished()) {
						interrupt();
					}
				}
				
			}
			catch (Exception e) {
				// Every registered listener gets a fault built from the exception. The interrupt
				// ends the loop, and through interruptedByError later addResultListener calls get
				// the same fault.
				signalErrorToListeners(e);
				interrupt();
				Logger.log("Error during async message loop.", e);
			}
		}
	}

	
	/**
	 * Performs the processing of updates in the updater response.
	 * This includes fetching problems out of the updates and handling them
	 * by calling the core ICoreManager.handleProblems method.
	 * 
	 * @param response The response
	 */
	public void handleUpdatesAndProblems(UpdaterResponse response) {
		// Sort updates and problems into separate node collections
		Vector<Node> upds = new Vector<Node>();
		Vector<Node> probs = new Vector<Node>();
		Node updates = response.getUpdates();
		NodeList list = updates.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node update = list.item(i);
			// Children named neither update nor problem are ignored.
			if (update.getNodeName().equals("update"))
				upds.add(update);
			if (update.getNodeName().equals("problem"))
				probs.add(update);
		}
		// Model sync and problem handling are wrapped separately, so a failure in one is logged
		// without skipping the other.
		if (!upds.isEmpty()) {
			try {
				m_ModelMan.syncModel(upds);
			} catch (Exception e) {
				Logger.log(Messages.AsyncUpdaterThread_2, e);
			}
		}
		if (!probs.isEmpty()) {
			try {
				m_CoreMan.handleProblems(probs.toArray(new Node[probs.size()]));
			} catch (Exception e) {
				Logger.log(Messages.AsyncUpdaterThread_3, e);
			}
		}
	}

	private synchronized void signalErrorToListeners(Exception e) {
		try {
			Node fault = createErrorMsg(e);
			Iterator<IResultListener> idx = m_ResultListeners.values().iterator();
			while(idx.hasNext()) {
				IResultListener l = idx.next();
				l.setFault(fault);
			}
		}
		catch (ParserConfigurationException e2) {
			Logger.log(e2);
		}
	}
	
	private Node createErrorMsg(Exception e) throws ParserConfigurationException {
		// Stored in m_Fault so listeners registered after the error can receive it; a code
		// attribute is added only for a CoreException.
		m_Fault = m_Doc.createNode("fault");
		
		if(e instanceof CoreException)
			NodeEx.setAttribute(m_Fault,"code",Integer.toString(((CoreException)e).getStatus().getCode()));

		Node desc = m_Doc.createNode("desc");
		NodeEx.setContent(desc,e.getMessage());
		m_Fault.appendChild(desc);
		
		return m_Fault;
	}

	private boolean interruptedByError() {
		if(isInterrupted() && m_Fault != null)
			return true;
		else
			return false;
	}
	
	/**
	 * An IResultListener2 first receives the result ID and a server URL. The URL stays the local
	 * server URL when there is no core manager, when it is the local one, or when looking up its
	 * URL fails.
	 */
	public synchronized void addResultListener(ID rid, IResultListener listener) {
		// sets result id and url
		if (listener instanceof IResultListener2) {
			((IResultListener2)listener).setResultID(rid);
			URL url = ConsulCorePlugin.LOCAL_SERVER_URL;
			try {
				// Check, if the core server is a local one. In this case URL is not needed
				if(m_CoreMan!=null && m_CoreMan!=ConsulCorePlugin.getDefault().getLocalCoreManager())
					url = m_CoreMan.getCoreServerUrl();
			} catch (CoreException e) {
				// ignore, keep the local server url
			}
			((IResultListener2) listener).setServerURL(url);
		}

		// After an error the listener gets the stored fault at once and is not registered.
		if(interruptedByError())
			listener.setFault(m_Fault);
		else {
			// Parked messages reach only IResultListener2 listeners but are removed from the map
			// either way.
			List<Message> messages = m_Messages.get(rid);
			if(messages!=null) {
				m_Messages.remove(rid);
				if (listener instanceof IResultListener2)
					for (Iterator<Message> i = messages.iterator(); i.hasNext();) {
						Message message = i.next();
						((IResultListener2) listener).addMessage(message);
					}
			}
			List<Node> subresults = m_SubResults.get(rid);
			if(subresults!=null) {
				m_SubResults.remove(rid);
				for(Iterator<Node> i=subresults.iterator(); i.hasNext();) {
					Node node = i.next();
					listener.addSubResult(node);
				}
			}
			// A parked final result completes the listener, which is then not registered;
			// otherwise it waits in m_ResultListeners for addResults.
			Node result = m_Results.get(rid);
			if(result!=null) {
				m_Results.remove(rid);
				listener.setResult(result);
			}
			else
				m_ResultListeners.put(rid,listener);
		}
	}

	/**
	 * Result nodes without a rid attribute are skipped. A result for a registered listener is
	 * delivered, and the listener is removed here and in the child, so the child does not deliver
	 * it again. Otherwise the result is parked here and in any child.
	 */
	public synchronized void addResults(NodeList list) {
		for(int i=0; i<list.getLength(); i++) {
			Node result = list.item(i);
			ID rid = null;
			if(NodeEx.hasAttribute(result,"rid"))
				rid = new ID(NodeEx.getAttribute(result,"rid"));
			if(rid != null) {
				IResultListener rl = m_ResultListeners.get(rid);
				if(rl != null) {
					if(m_Child!=null)  {
						// the child must not handle this result again
						synchronized (m_Child) { m_Child.m_ResultListeners.remove(rid); }
					}
					m_ResultListeners.remove(rid);
					rl.setResult(result);
				}
				else {
					if(m_Child!=null) 
						synchronized (m_Child) { m_Child.m_Results.put(rid,result); }
					m_Results.put(rid,result);
				}				
			}
		}
	}
	
	public synchronized void addSubResults(NodeList list) {
		for(int i = 0; i < list.getLength(); i++) {
			Node result = list.item(i);
			ID rid = null;
			if(NodeEx.hasAttribute(result,"rid"))
				rid = new ID(NodeEx.getAttribute(result,"rid"));
			if(rid != null) {
				// Unlike a final result, a delivered sub-result leaves the listener registered,
				// since more sub-results and the final result may follow.
				IResultListener rl = m_ResultListeners.get(rid);
				if(rl != null)
					rl.addSubResult(result);
				else {
					if (m_Child != null)
						synchronized (m_Child) { m_Child.storeSubResult(rid, result); }
					storeSubResult(rid,result);
				}				
			}
		}
	}
	
	private void storeSubResult(ID rid, Node subresult) {
		List<Node> l = m_SubResults.get(rid);
		if(l == null) {
			l = new ArrayList<Node>();
			m_SubResults.put(rid, l);
		}
		l.add(subresult);
	}
	
	public synchronized void addMessages(NodeList list) {
		for(int i=0; i<list.getLength(); i++) {
			Node msg = list.item(i);
			Message message = new Message(msg);
			ID rid = null;
			if(NodeEx.hasAttribute(msg,"rid"))
				rid = new ID(NodeEx.getAttribute(msg,"rid"));
			if(rid != null) {
				IResultListener rl = m_ResultListeners.get(rid);
				// A message for a registered listener that is not an IResultListener2 is dropped.
				if(rl != null) {
					if(rl instanceof IResultListener2)
						((IResultListener2)rl).addMessage(message);
				}
				else {
					if(m_Child!=null) 
						synchronized (m_Child) { m_Child.storeMessage(rid,message); }
					storeMessage(rid,message);
				}				
			}
		}
	}
	
	private void storeMessage(ID rid, Message message) {
		List<Message> l = m_Messages.get(rid);
		if(l==null) {
			l = new ArrayList<Message>();
			m_Messages.put(rid,l);
		}
		l.add(message);
	}

	public synchronized void setChild(AsyncUpdaterThread child) {
		// The child receives this thread's listeners and parked results. The sub-result and
		// message lists are copied so the two threads never share a list, and once m_Child is set,
		// run exits after its current pass.
		m_Child = child;
		child.m_ResultListeners.putAll(m_ResultListeners);
		child.m_Results.putAll(m_Results);
		for (ID id : m_SubResults.keySet())
			child.m_SubResults.put(id, new ArrayList<Node>(m_SubResults.get(id)));
		for (ID id : m_Messages.keySet())
			child.m_Messages.put(id, new ArrayList<Message>(m_Messages.get(id)));
	}
	
	private synchronized AsyncUpdaterThread getChild() {
		return m_Child;
	}

	/**
	 * Processes a new request.
	 * @param res the updater response containing the request
	 */
	private void handleRequest(UpdaterResponse res) {
		final Node req = res.getRequest();
		// The upcall runs on its own thread so the loop keeps processing. The reply goes out as a
		// new update request on m_ReplyConnection, and its response is queued in m_ResponseList.
		Thread worker = new Thread() {
			public void run() {
				Node reply = doUpcall(req);

				// Send the reply from upcall in a thread
				CoreRequest cr = createRequest();
				cr.addReply(reply);
				try {
					sendRequest(m_ReplyConnection, cr);
				} catch (CoreException e) {
					Logger.log(e);
				}
			}
		};
		worker.start();
	}

	/**
	 * Method that actually performs the upcall
	 * 
	 * @param req Upcall request as sent from the core server
	 * @return Upcall reply node ready for sending to the core server.
	 */
	private Node doUpcall(Node req) {
		// The rid and handler attributes are copied onto the reply so the server can match it to
		// this request; only the first child of the request is passed to the upcall.
		String rid = NodeEx.getAttribute(req, "rid");
		String handlerID = NodeEx.getAttribute(req, "handler");
		
		Node command_request = null;
		if (req.hasChildNodes() && req.getFirstChild() != null)
			command_request = req.getFirstChild();
		
		// Setup an empty reply
		Node reply = NodeEx.fromString("<reply/>");

		// Process the callback
		Node result = null;
		try {
			result = m_CoreMan.upcall(handlerID, command_request);
			if (result != null) {
				// The reply is created in the result's own document so the result can be appended;
				// a null result or any Throwable leaves an empty reply.
				Document doc = result.getOwnerDocument();
				reply = doc.createElement("reply");
				reply.appendChild(result);
			}
		} catch (Throwable e) {
			reply = NodeEx.fromString("<reply/>");
			Logger.log(Messages.AsyncUpdaterThread_19, e);
		}

		// Add reference id and handler to reply
		NodeEx.setAttribute(reply, "rid", rid);
		NodeEx.setAttribute(reply, "handler", handlerID);
		
		return reply;
	}

	public void cancel(IResultListener listener) {
		
		// Only IResultListener2 listeners carry a result ID, so only they can be cancelled; the
		// cancel node leaves out rid when the listener has none.
		if(listener instanceof IResultListener2) {
			final ID rid = ((IResultListener2)listener).getResultID();
			
			Thread worker = new Thread() {
				public void run() {
					try {
						Node cancel = NodeEx.fromString("<cancel/>");
						if(rid!=null)
							NodeEx.setAttribute(cancel,"rid",rid.toString());
						
						CoreRequest cr = createRequest();
						cr.addCancel(cancel);
						sendRequest(m_ReplyConnection, cr);

					}
					catch (CoreException e) {
						Logger.log(e);
					}
				}
			};
			worker.start();
		}
	}

}
