package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreResultListener;
import com.ps.consul.eclipse.core.ICoreConnection;
import com.ps.consul.eclipse.core.ICoreConnectionListener;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.ILoginHandler;
import com.ps.consul.eclipse.core.IProblemListener;
import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.IResultListener2;
import com.ps.consul.eclipse.core.IServerRequestHandler;
import com.ps.consul.eclipse.core.IUserInteractionHandler;
import com.ps.consul.eclipse.core.LoginResult;
import com.ps.consul.eclipse.core.Message;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.PriorityListenerList;
import com.ps.consul.eclipse.core.internal.marker.CoreProblem;
import com.ps.consul.eclipse.core.marker.IProblem;
import com.ps.consul.eclipse.core.typemodel.TypeModel;
import com.ps.object.Logger;
import com.ps.object.SemaphoreBlockedList;
import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The built-in implementation of a core manager. The manager handles the
 * communication with one server complex represented by the core server.
 */
public class CoreManager implements ICoreManager
{
	private static final String MODELING_OPERATION= "modeling"; //$NON-NLS-1$
	private static final String EVALUATION_OPERATION= "evaluation"; //$NON-NLS-1$
	private static final String TRANSFORMATION_OPERATION= "transformation"; //$NON-NLS-1$

    private static final String EXTPOINT_LOGIN_HANDLERS = "LoginHandlers"; //$NON-NLS-1$
    private static final String EXTPOINT_SERVER_REQUEST_HANDLERS = "ServerRequestHandlers"; //$NON-NLS-1$



    /** the session ID (core key) */
    private ID m_SessionKey = null;

    /** the connection mechanisem to reach the core */
    private ICoreConnection m_Connection = null;

    /** a thread that listens to asynchronous updates */
    private AsyncUpdaterThread m_Updater = null;

    /** the update mode ('asynchronous' || 'synchronous') for the current session */
    private String m_UpdateMode = "synchronous"; //$NON-NLS-1$

    /** the problem handler handles all server side problems and propagates them to the problem
     * dispatch mechanisem; all problems are send to the problem handler
     */
    private ProblemHandler m_ProblemHandler = null;

    private TypeModel m_TypeModel = null;

    private URL m_CoreUrl = null;


    public static IUserInteractionHandler getUserInteractionHandler(String type)
    {
        // This returns null when no handler is registered for the type.
        return m_UserHandlers.get(type);
    }


    /** the list of all registered login handler; key is the login type and value is the login handler */
    private static HashMap<String, ILoginHandler> m_LoginHandlers = new HashMap<String, ILoginHandler>();

    /** the list of all registered server request handler; key is the handler id and value is the server request handler */
    private static HashMap<String, IServerRequestHandler> m_ServerHandlers = new HashMap<String, IServerRequestHandler>();

    /** the list of all registered user interaction handler; key is the interaction type and value is the user interaction handler */
    private static HashMap<String, IUserInteractionHandler> m_UserHandlers = new HashMap<String, IUserInteractionHandler>();

    /** the list of all connection listeners in the system */
    private static PriorityListenerList<ICoreConnectionListener> m_ConnectionListeners = new PriorityListenerList<ICoreConnectionListener>();

    /** the local server will start with the first request */
    private final LocalCoreServer m_LocalServer = new LocalCoreServer();

    /** the server information for the current session connection */
    private ServerInformation m_SessionInfo = null;

    /** the server information for the current update connection */
    private ServerInformation m_UpdateInfo = null;

    /** a map from core property name to server state */
    private final HashMap<String, Boolean> m_ServerPropertyCache = new HashMap<String, Boolean>();

    


    /**
     * This constructor instantiates a new core manager with the core URL.
     * @param url The url to use.
     */
    public CoreManager(URL url)
    {
        // The URL may be null; in that case the first request starts the local server.
        m_CoreUrl = url;
        m_SessionInfo = new ServerInformation(url);
        m_UpdateInfo = new ServerInformation(url);
    }

    /**
     * This method provides access to the correct connection.
     * @return <b>ICoreConnection:</b> the correct connection instance.
     */
    private final ICoreConnection getConnection()
    {
        // A single SOAPServerConnection is created on first use and reused for every call.
        if (m_Connection == null)
        {
            m_Connection = new SOAPServerConnection();
        }

        return m_Connection;
    }

    /**
     * This method returns the server information of the current session.
     * @return <b>ServerInformation:</b> the information the core sent when the session opened.
     */
    public ServerInformation getInfo()
    {
        return m_SessionInfo;
    }

    /**
     * This method returns the URL of the core.
     * @return <b>URL:</b> the URL of the core.
     */
    public final URL getCoreServerUrl() throws CoreException
    {
    	// Lookup order: the URL of a valid session, then a running local server, then the
    	// configured core URL. Only when none exists is the local server started. Its URL is then
    	// stored in both ServerInformation objects, so later calls take the first branch. If the
    	// server does not come up, the result is null.
    	URL res = null;
        if (m_SessionInfo.isValid())
        {
            res = m_SessionInfo.getUrl();
        }
        else if (m_LocalServer.isRunning())
        {
            res = m_LocalServer.getInfo().getUrl();
        }
        else
        {
            if (m_CoreUrl != null)
            {
                res = m_CoreUrl; // use core base URL
            }

            if (res == null)
            {
                m_LocalServer.start();
                // This can stop the server again, restart it, or throw, depending on the version
                // check and the user's answer.
                checkLocalCoreServerVersion();
                if (m_LocalServer.isRunning())
                {
                	res = m_LocalServer.getInfo().getUrl();
                    m_SessionInfo.setUrl(res);
                    m_UpdateInfo.setUrl(res);
                }
            }
        }

        return res;
    }

    /**
     * This method provides access to the correct URL for updating.
     * @return <b>URL:</b> the URL for updating.
     */
    private final URL getUpdateServerUrl()
    {
    	return m_UpdateInfo.getUrl();
    }

    /**
     * This method calls the core.
     * @param method The string containing the method name (consul core method).
     * @param arg The element containing the core arguments (optional).
     * @return <b>CoreResponse:</b> the object containing the complete core response.
     * @throws CoreException If an underlying error occurred.
     */
    private synchronized CoreResponse callMethod(final String method, final Element arg) throws CoreException
    {
        try
        {
	        Node tmp = getConnection().call(method, arg, getCoreServerUrl());
	        CoreResponse res = new CoreResponse(tmp);
	        return res;
        }
        catch (CoreException e)
        {
            // Any connection failure tears down the session through fireInterrupted before the
            // exception is rethrown. The next request therefore opens a new session through
            // getSessionKey.
            fireInterrupted(e);
            throw e;
        }
    }

    /**
     * This method performs an asynchronous call on the core.
     * @param method The string containing the method name (consul core method).
     * @param arg The element containing the core arguments (optional).
     * @param listener The result listener implementation to use for this call.
     * @throws CoreException If an underlying error occurred.
     */
    private void asyncRequestMethod(final String method, final Element arg, final IResultListener listener) throws CoreException
    {
		// Updates are applied to the model before the listener gets sub-results, messages or the
		// result, so the listener observes the synchronized model.
		CoreResponse res = callMethod(method, arg);

        if (res.hasUpdates())
        {
        	syncUpdates(res.getUpdates());
        }

        if (res.hasSubResults())
        {
        	NodeList list = res.getSubResults();
            for (int i = 0; i < list.getLength(); i++)
            {
                listener.addSubResult(list.item(i));
            }
        }

        if (res.hasMessages() && listener instanceof IResultListener2)
        {
        	NodeList list = res.getMessages();
            for (int i = 0; i < list.getLength(); i++)
            {
                Message message = new Message(list.item(i));
                ((IResultListener2)listener).addMessage(message);
            }
        }

        // Only one outcome is delivered: result, then fault, then accept ID. With an accept ID,
        // the final result arrives later through the updater thread under that request ID. A
        // response with none of the three leaves the listener untouched.
        if (res.hasResult()) // return this result
        {
            listener.setSuccess(res.getResult());
        }
        else if (res.hasFault())
        {
            listener.setFault(res.getFault());
        }
        else if (res.hasAcceptID())
        {
            ID rid = res.getAcceptID();
            AsyncUpdaterThread updater = getUpdater();
            updater.addResultListener(rid, listener);
        }
    }


    /**
     * This method synchronizes the manager's model with the server model.
     */
    private void syncUpdates(final Node updates)
    {
    	// Only child elements named "update" or "problem" are used; all others are ignored.
    	Vector<Node> problems = new Vector<Node>();
    	Vector<Node> upvec = new Vector<Node>();
    	NodeList list = updates.getChildNodes();
        for (int i = 0; i < list.getLength(); i++)
        {
        	Node update = list.item(i);

            if (NodeEx.getName(update).equals("update")) //$NON-NLS-1$
            {
                upvec.add(update);
            }

            if (NodeEx.getName(update).equals("problem")) //$NON-NLS-1$
            {
                problems.add(update);
            }
        }


        // send updates to the model manager
        if (! upvec.isEmpty())
        {
            // Failures in model synchronization or problem handling are only logged, so the
            // response still reaches the listener.
            try
            {
                ConsulCorePlugin.getDefault().getModelManager().syncModel(upvec);
            }
            catch (Exception e)
            {
            	Logger.log(e);
            }
        }

        // process the problems
        if (! problems.isEmpty())
        {
        	try
        	{
				handleProblems(problems.toArray(new Node[problems.size()]));
        	} catch (Exception e)
        	{
        		Logger.log(e);
        	}
        }
    }

    /**
     * This method provides access to the asynchronous updater thread to syncronise models in the eclipse.
     * @return <b>AsyncUpdaterThread:</b> the updater thread.
     */
    private synchronized AsyncUpdaterThread getUpdater()
    {
        if (m_Updater == null)
        {
            m_Updater = new AsyncUpdaterThread(this, getUpdateServerUrl());
            m_Updater.start();
        }
        else if (m_Updater.isInterrupted() || !m_Updater.isAlive())
        {
            AsyncUpdaterThread newup = new AsyncUpdaterThread(this, getUpdateServerUrl());
            m_Updater.setChild(newup);
            m_Updater = newup;
            m_Updater.start();
        }
        else if (Thread.currentThread() == m_Updater || SemaphoreBlockedList.getInstance().isThreadBlocked(m_Updater))
        {
            AsyncUpdaterThread newup = new AsyncUpdaterThread(this, getUpdateServerUrl());
            m_Updater.setChild(newup);
            m_Updater = newup;
            m_Updater.start();
        }

        return m_Updater;
    }

    /**
     * This method performs a synchronous call on the core.
     * @param method The string containing the method name (consul core method).
     * @param arg The element containing the core arguments (optional).
     * @return <b>Node:</b> the object containing the complete core response.
     * @throws CoreException If an underlying error occurred.
     */
    private Node syncRequestMethod(final String method, final Element arg) throws CoreException
    {
        // Blocking requests are refused on the updater thread. Code 4711 is raised instead of
        // waiting on a listener from that thread.
        if (Thread.currentThread() == m_Updater)
        {
            throw makeCoreException(4711, Messages.CoreManager_16);
        }

        CoreResultListener listener = new CoreResultListener();
        asyncRequestMethod(method, arg, listener);

        try
        {
            // block the thread until the result comes...
            listener.synchronise();
        }
        catch (CoreException e)
        {
        	int code = e.getStatus().getCode();
            // Only codes 69889 and 69888 reset the session here. Other failures from synchronise
            // are rethrown and the session is kept.
            if (code == 69889 || code == 69888) // check connection
            {
                fireInterrupted(e);
            }

            throw e; // forward the exception
        }

        // This stays null when the listener holds no success.
        Node result = null;
        if (listener.hasSuccess()) // return this result
        {
            result = listener.getSuccess();
        }

        return result;
    }

    /**
     * This method performs a core call via SOAP.
     * @param method The string containing the method name (consul core method).
     * @param node The element containing the core arguments (optional).
     * @param listener The result listener implementation to use for this call.
     * @return <b>Node:</b> the object containing the complete core response.
     * @throws CoreException If an underlying error occurred.
     */
    private Node requestMethod(final String method, final Node node, final IResultListener listener) throws CoreException
    {
        Node ret = null;
        final CoreRequest request;
        // This may open a session first, which includes login, listener notification and update
        // mode setup.
        ID id = getSessionKey(); // get a session key
        request = new CoreRequest(id, node);

        Element req = request.getRequest();

        // A null listener makes the call blocking and returns the result node. With a listener,
        // the call returns null and the result goes to the listener.
        if (listener == null) // request synchronous
        {
            ret = syncRequestMethod(method, req);
        }
        else // request asynchronous
        {
        	asyncRequestMethod(method, req, listener);
        }

        return ret;
    }

    /**
     * This method lets you check if the asked core is available on the current core server or not.
     * @param core The property which specifies the asked core.
     * @return <b>true:</b> the asked core is available.<br>
     *         <b>false:</b> the asked core is not available.
     * @throws CoreException If an underlying error occurred.
     */
    private boolean hasCore(final String core) throws CoreException
    {
        boolean result = true;

        // Answers are cached per core name, and resetInternalData does not clear this cache. An
        // answer stays in effect for the lifetime of this manager, across sessions.
        if (m_ServerPropertyCache.containsKey(core) && m_ServerPropertyCache.get(core) != null)
        {
            result = m_ServerPropertyCache.get(core).booleanValue();
        }
        else
        {
            final String[] properties = CoreSessionRequest.getProperties(this, new String[]{ core });
            // Anything other than exactly "true" counts as unavailable, including an empty or
            // missing answer. That answer is cached like a positive one.
            if (properties == null || properties.length < 1 || !properties[0].equals("true")) //$NON-NLS-1$
            {
                result = false;
            }
            m_ServerPropertyCache.put(core, result);
        }

        return result;
    }

    /**
     * This method lets you check if there is a 'modeling core' on the current core server or not.
     * @return <b>true:</b> there is a 'modeling core'.<br>
     *         <b>false:</b> there is no 'modeling core'.
     * @throws CoreException If an underlying error occurred.
     */
    private boolean hasModelingCore() throws CoreException
    {
        final boolean result = hasCore("modeling core"); //$NON-NLS-1$
        return result;
    }

    /**
     * This method lets you check if there is a 'evaluation core' on the current core server or not.
     * @return <b>true:</b> there is a 'evaluation core'.<br>
     *         <b>false:</b> there is no 'evaluation core'.
     * @throws CoreException If an underlying error occurred.
     */
    private boolean hasEvaluationCore() throws CoreException
    {
        final boolean result = ConsulCorePlugin.getDefault().getEvaluationManager().isEvaluationAvailable(this);
        return result;
    }

    /**
     * This method lets you check if there is a 'transformation core' on the current core server or not.
     * @return <b>true:</b> there is a 'transformation core'.<br>
     *         <b>false:</b> there is no 'transformation core'.
     * @throws CoreException If an underlying error occurred.
     */
    private boolean hasTransformationCore() throws CoreException
    {
        final boolean result = ConsulCorePlugin.getDefault().getTransformManager().isTransformationAvailable(this);
        return result;
    }

    /**
     * With a local server running, operation names containing one of the three operation constants
     * are replaced by localized text, while others such as "cancel" pass through. Otherwise the
     * message names the server URL.
     */
    private CoreException generateUnsupportedCoreException(String operation, final int code)
    {
        String message = ""; //$NON-NLS-1$
        if (m_LocalServer.isRunning())
        {
            operation = (operation.indexOf(MODELING_OPERATION) != -1) ? Messages.CoreManager_19 : operation;
            operation = (operation.indexOf(EVALUATION_OPERATION) != -1) ? Messages.CoreManager_20 : operation;
            operation = (operation.indexOf(TRANSFORMATION_OPERATION) != -1) ? Messages.CoreManager_21 : operation;
            message = MessageFormat.format(Messages.CoreManager_22, operation);
        }
        else
        {
            String url = Messages.CoreManager_23;
            try
            {
            	// With no valid session, no running local server and no core URL, this lookup
            	// starts the local server. If it fails, the fallback text from
            	// Messages.CoreManager_23 is used.
            	url = getCoreServerUrl().toString();
            }
            catch (CoreException e)
            {
            }
            message = MessageFormat.format(Messages.CoreManager_24, url, operation);
        }
        CoreException e = makeCoreException(code, message);

        return e;
    }

    /**
     * This method establishes a connection to the core server.
     * @param node The node containing the request to build the connection.
     * @return <b>Node:</b> the object containing the complete core response.
     * @throws CoreException If an underlying error occurred.
     */
    public Node requestSession(final Node node) throws CoreException
    {
        Node ret = null;
        CoreRequest request = null;

        // Without a key, the request carries no session ID; this is the form used while the
        // session is being opened. Calls go straight to syncRequestMethod, so they never trigger
        // getSessionKey.
        if (m_SessionKey == null)
        {
            request = new CoreRequest(node);
        }
        else
        {
            request = new CoreRequest(m_SessionKey, node);
        }

        Node req = request.getRequest();

        ret = syncRequestMethod("session", (Element)req); //$NON-NLS-1$

        return ret;
    }

    /**
     * This method lets you call the core method 'modeling'.
     * @param node The node containing the request to build the connection.
     * @return <b>Node:</b> the object containing the complete core response.
     * @throws CoreException If an underlying error occurred or the 'modeling core' is not available.
     */
    public Node requestModeling(final Node node) throws CoreException
    {
        if (!hasModelingCore())
        {
            // The availability check comes first, so an unsupported operation fails with 5379
            // without opening a request.
            throw generateUnsupportedCoreException(MODELING_OPERATION, 5379);
        }
        return requestMethod("modeling", node, null); //$NON-NLS-1$
    }

    /**
     * This method lets you call the core method 'evaluate'.
     * @param node The node containing the request to build the connection.
     * @return <b>Node:</b> the object containing the complete core response.
     * @throws CoreException If an underlying error occurred or the 'evalutation core' is not available.
     */
    public Node requestEvaluate(final Node node) throws CoreException
    {
        if (!hasEvaluationCore())
        {
            // Evaluation availability is decided by the plugin's evaluation manager; an
            // unsupported operation fails with 5378.
            throw generateUnsupportedCoreException(EVALUATION_OPERATION, 5378);
        }
        return requestMethod("evaluate", node, null); //$NON-NLS-1$
    }

    /**
     * This method lets you call the core method 'transform'.
     * @param node The node containing the request to build the connection.
     * @return <b>Node:</b> the object containing the complete core response.
     * @throws CoreException If an underlying error occurred or the 'transformation core' is not available.
     */
    public Node requestTransform(final Node node) throws CoreException
    {
        if (!hasTransformationCore())
        {
            // Transformation availability is decided by the plugin's transform manager; an
            // unsupported operation fails with 5377.
            throw generateUnsupportedCoreException(TRANSFORMATION_OPERATION, 5377);
        }
        return requestMethod("transform", node, null); //$NON-NLS-1$
    }

    /**
     * This method lets you call the core method 'modeling'.
     * @param node The node containing the request to build the connection.
     * @param listener The result listener implementation to use for this call.
     * @throws CoreException If an underlying error occurred or the 'modeling core' is not available.
     */
    public void requestModeling(final Node node, final IResultListener listener) throws CoreException
    {
        if (!hasModelingCore())
        {
            throw generateUnsupportedCoreException(MODELING_OPERATION, 5379);
        }
        requestMethod("modeling", node, listener); //$NON-NLS-1$
    }

    /**
     * This method lets you call the core method 'evaluate'.
     * @param node The node containing the request to build the connection.
     * @param listener The result listener implementation to use for this call.
     * @throws CoreException If an underlying error occurred or the 'evaluation core' is not available.
     */
    public void requestEvaluate(final Node node, final IResultListener listener) throws CoreException
    {
        if (!hasEvaluationCore())
        {
            throw generateUnsupportedCoreException(EVALUATION_OPERATION, 5378);
        }
        requestMethod("evaluate", node, listener); //$NON-NLS-1$
    }

    /**
     * This method lets you call the core method 'transform'.
     * @param node The node containing the request to build the connection.
     * @param listener The result listener implementation to use for this call.
     * @throws CoreException If an underlying error occurred or the 'transformation core' is not available.
     */
    public void requestTransform(final Node node, final IResultListener listener) throws CoreException
    {
        if (!hasTransformationCore())
        {
            throw generateUnsupportedCoreException(TRANSFORMATION_OPERATION, 5377);
        }
        requestMethod("transform", node, listener); //$NON-NLS-1$
    }

    /**
     * This method cancels the request which is associated to the listener.
     * @param listener The result listener implementation to use for this call.
     * @throws CoreException If an underlying error occurred.
     */
    public void requestCancel(final IResultListener listener) throws CoreException
    {
        if (listener == null)
        {
            // Code 259 is raised before the update mode is checked.
            throw makeCoreException(259, "Argument must not be null."); //$NON-NLS-1$
        }

        // Cancellation goes through the updater thread, which exists only in asynchronous mode.
        if (m_UpdateMode.equals("synchronous")) //$NON-NLS-1$
        {
            throw generateUnsupportedCoreException("cancel", 261); //$NON-NLS-1$
        }
        getUpdater().cancel(listener);
    }

    /**
     * This method generates an CoreException with the correct ID.
     * @param code The exception's code.
     * @param desc The exception's description.
     * @return <b>CoreException:</b> the new CoreException object.
     */
    public static CoreException makeCoreException(final int code, final String desc)
    {
        final String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
        // The status always has ERROR severity, and its plugin id is the core bundle's symbolic
        // name.
        final IStatus stat = new Status(IStatus.ERROR, id, code, desc, null);
        return new CoreException(stat);
    }

    /**
     * This method will call all registered upcall request handlers.
     * @param handlerID The handler id to call.
     * @param request All informations regarding the request.
     * @return <b>Node:</b> the result of the http request as a node object.
     */
    public Node upcall(final String handlerID, final Node request) throws CoreException
    {
        // Upcalls run one at a time under a lock of their own, so a cancel and the other core
        // calls do not wait for a handler's work.
        synchronized (m_UpcallLock)
        {
            Node reply = null;
            IServerRequestHandler handler = getServerRequestHandler(handlerID);
            if (handler != null)
            {
                reply = handler.request(request);
            }
            else
            {
                // An unknown handler id fails with 4865, even after the extension registry has been
                // rescanned.
                CoreException e = makeCoreException(4865, Messages.CoreManager_25);
                throw e;
            }

            return reply;
        }
    }

    private final Object m_UpcallLock = new Object();

    /**
     * This method loads (if not loaded) and returns the server request handler which is reqired for this http request.
     * @param handlerID The handler id to search for.
     * @return <b>IServerRequestHandler:</b> the server request handler.
     */
    private IServerRequestHandler getServerRequestHandler(final String handlerID)
    {
        // Every lookup miss rescans the extension registry and re-creates all server request
        // handlers. Extensions overwrite entries added through registerServerRequestHandler with
        // the same id.
        if (m_ServerHandlers.isEmpty() || m_ServerHandlers.get(handlerID) == null)
        {
            try
            {
                loadServerRequestExtensions();
            }
            catch (CoreException e)
            {
            	Logger.log(e);
            }
        }

        return m_ServerHandlers.get(handlerID);
    }

    /**
     * This method loads all registered server request handlers.
     * @throws CoreException If an error occurred.
     */
    private void loadServerRequestExtensions() throws CoreException
    {
        final String pid = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
        final IExtensionPoint extPoint = Platform.getExtensionRegistry().getExtensionPoint(pid, EXTPOINT_SERVER_REQUEST_HANDLERS);

        if (extPoint != null)
        {
            final IExtension exts[] = extPoint.getExtensions();
            IConfigurationElement elements[] = null;

            for (int i = 0; i < exts.length; i++)
            {
                elements = exts[i].getConfigurationElements();

                for (int j = 0; j < elements.length; j++)
                {
                    try
                    {
                        // A missing handler attribute stores the handler under a null key.
                        String handlerID = elements[j].getAttribute("handler"); //$NON-NLS-1$
                        IServerRequestHandler handler = (IServerRequestHandler)elements[j].createExecutableExtension("class"); //$NON-NLS-1$
                        m_ServerHandlers.put(handlerID, handler);
                    }
                    catch (Exception e)
                    {
                        Logger.log(e);
                    }
                }
            }
        }
    }

    /**
     * This method connects to the Consul core and requests a session key.
     * @return <b>ID:</b> the session key.
     * @throws CoreException If an error occurred.
     */
    public ID getSessionKey() throws CoreException
    {
        // m_SessionKey is set inside initSession, before the remaining steps. A nested
        // getSessionKey call made by those steps returns that key instead of opening a second
        // session.
        if (m_SessionKey == null)
        {
            firePreConnect();

            final Node result = openSession();

            try
            {
                initSession(result);
            }
            catch (CoreException e)
            {
                // initSession may already have stored the key before failing. closeSession then
                // sends a close request for it; otherwise it only resets internal data.
                closeSession();
                throw e;
            }

            /*
             * This method executes some session initialization stuff.
             */
            setInitialSessionProps();
            // This switches to asynchronous mode only when the server offers it. Otherwise the
            // session stays synchronous.
            initUpdateMode();

            firePostConnect();

            checkExpiration();
        }

        return m_SessionKey;
    }

    /**
     * This method checks if the connection to the core was established or not.
     * @return <b>boolean:</b> the connection returns 'true' and no connection returns 'false'.
     */
    public boolean isConnected()
    {
        // This becomes true as soon as initSession stores the key, before setup in getSessionKey
        // has finished.
        if (m_SessionKey != null)
        {
            return true;
        }

        return false;
    }

    /**
     * This method initializes a connection with the Consul core.
     * @return <b>Node:</b> the infos about the session key as attributes.
     * @throws CoreException If an error occurred.
     */
    private Node openSession() throws CoreException
    {
        LoginResult result = null;
        final String[] authTypes = getServerLogins();

        result = loginSession(authTypes);

        // A result of 0 means the login failed. The server's message is preferred over the generic
        // text.
        if (result.getResult() == 0)
        {
            // A failed login is reported with code 4178.
            int code = 4178;
            String desc = Messages.CoreManager_28;
            CoreException e = makeCoreException(code, result.hasMessage() ? result.getMessage() : desc);
            throw e;
        }

        return result.getResultNode();
    }

    /**
     * This method connects to the Consul core and requests the supported login types.
     * @return <b>String[]:</b> a list of login keys.
     * @throws CoreException If an error occurred.
     */
    private String[] getServerLogins() throws CoreException
    {
        final String[] res = CoreSessionRequest.getProperties(this, new String[]{ "server logins" }); //$NON-NLS-1$
        // The property is a comma-separated list with no trimming. For example, "a,b" gives
        // {"a","b"}, but "a, b" gives " b", which matches no handler type.
        return res[0].split(","); //$NON-NLS-1$
    }

    /**
     * This method initializes a connection with the Consul core.
     * @param authTypes The auth types to connect to the core.
     * @return <b>LoginResult:</b> the merged result of the login handlers.
     * @throws CoreException If an error occurred.
     */
    private LoginResult loginSession(final String[] authTypes) throws CoreException
    {
        LoginResult result = new LoginResult();

        // Login types are tried in the order the server lists them. Trying stops at the first
        // merged result that is non-zero. Types without a handler are skipped. If every type
        // fails, the result stays 0 and openSession throws.
        for (int index = 0; index < authTypes.length && result.getResult() == 0; index++)
        {
        	ILoginHandler handler = getLoginHandler(authTypes[index]);
            if (handler != null)
            {
                final LoginResult res = handler.doLogin(this, authTypes[index]);
                if (res != null)
                {
                    result.merge(res);
                }
            }
        }

        return result;
    }

    /**
     * This method loads (if not loaded) and returns the login handler which is reqired for this authType.
     * @param type The authType to search for.
     * @return <b>ILoginHandler:</b> the login handler.
     */
    private ILoginHandler getLoginHandler(final String type)
    {
        // Every lookup miss rescans the extension registry and re-creates all login handlers.
        if (m_LoginHandlers.isEmpty() || m_LoginHandlers.get(type) == null)
        {
            try
            {
                loadLoginExtensions();
            }
            catch (CoreException e)
            {
            	Logger.log(e);
            }
        }

        return m_LoginHandlers.get(type);
    }

    /**
     * This method loads all registered login handlers.
     * @throws CoreException If an error occurred.
     */
    private void loadLoginExtensions() throws CoreException
    {
        // Priorities are tracked only within one scan. A reload replaces any handler already in
        // m_LoginHandlers for a type that has an extension, including one added through
        // registerLoginHandler.
        final Map<String, Integer> priorityMap = new HashMap<String, Integer>();

        final String pid = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
        final IExtensionPoint extPoint = Platform.getExtensionRegistry().getExtensionPoint(pid, EXTPOINT_LOGIN_HANDLERS);

        if (extPoint != null)
        {
            final IExtension exts[] = extPoint.getExtensions();
            IConfigurationElement elements[] = null;

            for (int i = 0; i < exts.length; i++)
            {
                elements = exts[i].getConfigurationElements();

                for (int j = 0; j < elements.length; j++)
                {
                    try
                    {
                        String type = elements[j].getAttribute("type"); //$NON-NLS-1$
                        int pri = getPriority(elements[j]); // next handler
                        int cpr = getPriority(type, priorityMap); // current handler

                        // The lowest priority number wins per login type. The comparison is
                        // strict, so on a tie the first element seen is kept. For example,
                        // elements for type "x" with priorities 100 and 50 leave the priority 50
                        // handler, in either order. An element with priority Integer.MAX_VALUE is
                        // never loaded.
                        if (pri < cpr)
                        {
                            ILoginHandler handler = (ILoginHandler)elements[j].createExecutableExtension("class"); //$NON-NLS-1$
                            m_LoginHandlers.put(type, handler);
                            priorityMap.put(type, Integer.valueOf(pri));
                        }
                    }
                    catch (Exception e)
                    {
                        Logger.log(e);
                    }
                }
            }
        }
    }

    /**
     * This method returns the priority of the current handler (if not found return MAX_VALUE).
     * @param type The authUrl to search for.
     * @param priorityMap The object containing the information about the current priority of the handler.
     * @return <b>int:</b> the handler's current priority.
     */
    private int getPriority(final String type, final Map<String, Integer> priorityMap)
    {
        final Integer o = priorityMap.get(type);
        // A type seen for the first time gets Integer.MAX_VALUE, so its first element with a lower
        // priority is accepted.
        return (o == null) ? Integer.MAX_VALUE : o.intValue();
    }

    /**
     * Return plug-in execution priority of an XML configuration element in a special if-else wrapper.<BR>
     * default priority is 100.
     * @param e IConfigurationElement
     * @return <b>int:</b> plug-in execution priority of given XML configuration element
     */
    private int getPriority(final IConfigurationElement e)
    {
        int result = 100;
        final String priority = e.getAttribute("priority"); //$NON-NLS-1$
        try
        {
            result = Integer.parseInt(priority);
        }
        catch (Exception ex)
        {
            result = 100;
        }
        return result;
    }

    /**
     * This method will create a session key and some other informations for further requests.
     * @param result The session's informations as a node object.
     * @throws CoreException If an error occurred.
     */
    private void initSession(final Node result) throws CoreException
    {
        final NodeEx nodeex = new NodeEx(result);
        final Node sOpen = nodeex.find("session", NodeEx.INDEFINITE_RECURSION); //$NON-NLS-1$

        // The session element may be nested at any depth. A missing element or id attribute fails
        // with 4176.
        if (sOpen == null || NodeEx.getAttribute(sOpen, "id") == null) //$NON-NLS-1$
        {
            throw makeCoreException(4176, Messages.CoreManager_40);
        }

        final String idStr = NodeEx.getAttribute(sOpen, "id"); //$NON-NLS-1$
        // The key is stored before serverinfo is checked. A failure below still leaves a session
        // that getSessionKey closes.
        m_SessionKey = new ID(idStr);

        final Node sInfo = NodeEx.find(sOpen, "serverinfo"); //$NON-NLS-1$
        if (sInfo != null)
        {
            m_SessionInfo.setServerInfo(sInfo);

            if (!m_SessionInfo.isValid())
            {
                throw makeCoreException(4353, MessageFormat.format(Messages.CoreManager_38, new Object[]{ m_SessionInfo.getError() }));
            }

            // This may throw after the key is set; getSessionKey handles that by closing the
            // session.
            ProductRegistry.checkEquivalent(m_SessionInfo);
        }
        else
        {
            throw makeCoreException(4353, Messages.CoreManager_39);
        }
    }

    /**
     * This method connects to the Consul core and requests the possible update modes.
     * @return <b>String[]:</b> a list of update modes.
     * @throws CoreException If an error occurred.
     */
    private String[] getUpdateModes() throws CoreException
    {
        final String[] res = CoreSessionRequest.getProperties(this, new String[]{ "update modes" }); //$NON-NLS-1$
        // The value is a comma-separated list, for example "synchronous,asynchronous". Entries are
        // not trimmed, so contains() below needs exact names.
        return res[0].split(","); //$NON-NLS-1$
    }

    /**
     * This method will initialise the update mode for the current session (an open session key is needed).
     * @throws CoreException If an error occurred.
     */
    private void initUpdateMode() throws CoreException
    {
        final String[] modes = getUpdateModes();
        final List<String> list = Arrays.asList(modes);
        if (list.contains("asynchronous")) //$NON-NLS-1$
        {
            openAsynchronousChannel();
        }
    }

    /**
     * This method will open on the server a second connection for updates only; minimal one session key is needed.
     * @throws CoreException If an error occurred.
     */
    public synchronized void openAsynchronousChannel() throws CoreException
    {
        // The call is idempotent: an open asynchronous channel is left as is.
        if (m_UpdateMode.equals("asynchronous")) //$NON-NLS-1$
        {
            return;
        }

        final Node node = CoreSessionRequest.createUpdateServiceMsg("asynchronous"); //$NON-NLS-1$
        final Node response = requestSession(node);
        final Node service = NodeEx.find(response, "service"); //$NON-NLS-1$
        // A response without a service element carrying a mode fails with 4610.
        if (service == null || !NodeEx.hasAttribute(service, "mode")) //$NON-NLS-1$
        {
            int code = 4610;
            String desc = Messages.CoreManager_50;
            throw makeCoreException(code, desc);
        }
        final String mode = NodeEx.getAttribute(service, "mode"); //$NON-NLS-1$
        final Node sInfo = NodeEx.find(service, "serverinfo"); //$NON-NLS-1$

        m_UpdateInfo.setServerInfo(sInfo);

        if (!m_UpdateInfo.isSmallInfoValid())
        {
            int code = 4610;
            String desc = Messages.CoreManager_49;
            throw makeCoreException(code, desc);
        }

        // The channel counts as open only if the server reports state "started" and mode
        // "asynchronous".
        if (!m_UpdateInfo.getState().equals("started") || !mode.equals("asynchronous")) //$NON-NLS-1$ //$NON-NLS-2$
        {
            throw makeCoreException(4608, Messages.CoreManager_48);
        }

        // The mode is set after setServerInfo, so the updater created next uses the update URL
        // from this response.
        m_UpdateMode = "asynchronous"; //$NON-NLS-1$

        getUpdater(); // Note: starts the update thread
    }

    /**
     * This method will wait until the updater has dead.
     * @param ms The max. time to wait in milli seconds.
     */
    private void waitForUpdater(final int ms)
    {
        // This polls every 150 ms. With ms = 1000, it sleeps at most 7 times (slept 0 to 900), so
        // it waits up to about 1050 ms. m_Updater must be non-null. Interruptions are ignored.
        boolean destroy = !m_Updater.isAlive();
        int sleep = 150;
        int slept = 0;
        while (!destroy && slept <= ms)
        {
            destroy = !m_Updater.isAlive();
            if (!destroy)
            {
                try
                {
                    Thread.sleep(sleep);
                }
                catch (InterruptedException e)
                {
                }
            }
            slept += sleep;
        }
    }

    /**
     * This method will close the second connection and the asynchronous channel from the server updates.
     * @throws CoreException If an error occurred.
     */
    public synchronized void closeAsynchronousChannel() throws CoreException
    {
        if (m_UpdateMode.equals("synchronous")) //$NON-NLS-1$
        {
            return;
        }

        final String[] modes = getUpdateModes();
        final List<String> list = Arrays.asList(modes);
        // The server must offer synchronous mode before the channel can be closed.
        if (!list.contains("synchronous")) //$NON-NLS-1$
        {
            int code = 4612;
            String desc = Messages.CoreManager_61;
            throw makeCoreException(code, desc);
        }

        final Node node = CoreSessionRequest.createUpdateServiceMsg("synchronous"); //$NON-NLS-1$
        final Node response = requestSession(node);
        final Node service = NodeEx.find(response, "service"); //$NON-NLS-1$
        if (service == null || !NodeEx.hasAttribute(service, "mode")) //$NON-NLS-1$
        {
            int code = 4610;
            String desc = Messages.CoreManager_60;
            throw makeCoreException(code, desc);
        }

        final String mode = NodeEx.getAttribute(service, "mode"); //$NON-NLS-1$

        final Node sInfo = NodeEx.find(service, "serverinfo"); //$NON-NLS-1$
        // A missing serverinfo or state attribute fails with 4610.
        if (sInfo == null || !NodeEx.hasAttribute(sInfo, "state")) //$NON-NLS-1$
        {
            int code = 4610;
            String desc = Messages.CoreManager_59;
            throw makeCoreException(code, desc);
        }
        final String state = NodeEx.getAttribute(sInfo, "state"); //$NON-NLS-1$

        // The state must equal the exact literal "stoped" and the mode must be "synchronous";
        // otherwise code 4608 is raised.
        if (!state.equals("stoped") || !mode.equals("synchronous")) //$NON-NLS-1$ //$NON-NLS-2$
        {
            int code = 4608;
            String desc = Messages.CoreManager_58;
            throw makeCoreException(code, desc);
        }

        // Update info is cleared before the mode switch, so the next asynchronous channel starts
        // from empty server data.
        m_UpdateInfo.clear();
        m_UpdateMode = "synchronous"; //$NON-NLS-1$

        // The updater is given up to about one second to end on its own before it is interrupted.
        // The method is synchronized, as is getUpdater, so no new updater can be created
        // meanwhile.
        if (m_Updater != null)
        {
            waitForUpdater(1000);
            if (m_Updater.isAlive())
            {
                m_Updater.interrupt();
            }
            m_Updater = null;
        }
    }

    /**
     * This method sets some properties values for the current session, because the properties should be set
     * bevor first call to the server's method.
     */
    private void setInitialSessionProps()
    {
        final String prop = "update strategy"; //$NON-NLS-1$
        final String value = "element based"; //$NON-NLS-1$

        try
        {
            CoreSessionRequest.setProperties(this, new String[]{ prop }, new String[]{ value });
        }
        catch (CoreException e)
        {
        	// Failure to set the update strategy is only logged, and session setup goes on.
        	Logger.log(e);
        }

        // The optional handler receives the session ID as its only argument, and its exceptions
        // are logged.
        IUserInteractionHandler handler = m_UserHandlers.get("ACTION_SET_INITIAL_SESSION_PROPERTIES"); //$NON-NLS-1$
        String id = (m_SessionKey != null) ? m_SessionKey.toString() : ""; //$NON-NLS-1$

        if (handler != null)
        {
            try
            {
                handler.doInteraction(this, new String[]{ id });
            }
            catch (Exception e)
            {
            	Logger.log(e);
            }
        }
    }

    /**
     * This method will close a session and reset all infos.
     * @throws CoreException If an error occurred.
     */
    public void closeSession() throws CoreException
    {
        if (m_SessionKey != null)
        {
            firePreDisconnect();

            // The asynchronous channel is closed while the session key is still set, because the
            // request carries that key.
            closeAsynchronousChannel();

            final Node node = CoreSessionRequest.createCloseSessionMsg();
            final Node response = requestSession(node);
            final NodeEx nodeex = new NodeEx(response);
            nodeex.find("sessionclose", NodeEx.INDEFINITE_RECURSION); //$NON-NLS-1$

            firePostDisconnect();
        }

        // This runs whether or not a session was open.
        resetInternalData();
    }

    /**
     * This method reset all internal data.
     */
    protected void resetInternalData()
    {
        m_SessionKey = null;
        // The updater thread is only dropped here, not interrupted.
        m_Updater = null;
        m_UpdateMode = "synchronous"; //$NON-NLS-1$

        m_SessionInfo = new ServerInformation(m_CoreUrl);
        m_UpdateInfo = new ServerInformation(m_CoreUrl);

        // On the calling thread, this waits 2 seconds before stopping the local server.
        if (m_LocalServer.isRunning())
        {
            try
            {
                Thread.sleep(2000); // wait 2 seconds before stopping the local server
            }
            catch (InterruptedException e)
            {
            }
            m_LocalServer.stop();
        }
    }

    /**
     * This method provides the possibility to register another login handler.
     * @param type The login type.
     * @param handler The login handler.
     */
    public void registerLoginHandler(final String type, final ILoginHandler handler)
    {
        // The handler maps are static and shared by all CoreManager instances.
        m_LoginHandlers.put(type, handler);
    }

    /**
     * This method provides the possibility to register another user interaction handler.
     * @param type The user interaction handler's type.
     * @param handler The user interaction handler.
     */
    public void registerUserInteractionHandler(final String type, final IUserInteractionHandler handler)
    {
        m_UserHandlers.put(type, handler);
    }

    /**
     * This method provides the possibility to register another server request handler.
     * @param id The server request handler's type.
     * @param handler The server request handler.
     */
    public void registerServerRequestHandler(final String id, final IServerRequestHandler handler)
    {
        m_ServerHandlers.put(id, handler);
    }

    /**
     * This method will add the problem listener to the local problem listener list.
     * @param listener The implementation of IProblemListener.
     */
    public void addProblemListener(final IProblemListener listener)
    {
        getProblemHandler().add(listener);
    }

    /**
     * This method will remove the listener from the local problem listener list.
     * @param listener The implementation of IProblemListener.
     */
    public void removeProblemListener(final IProblemListener listener)
    {
        getProblemHandler().remove(listener);
    }

    /**
     * This method will handle all problems, nested in the update messages.
     * @param problems The problems in the update messages.
     */
    public void handleProblems(final Node problems[])
    {
        final List<IProblem> coreProblems = new Vector<IProblem>();

        for (Node problem : problems)
        {
            String klass = null;
            String type = null;
            ID mid = null;

            // The class, type and mid attributes are optional and stay null when absent.
            if (NodeEx.hasAttribute(problem, "class")) //$NON-NLS-1$
            {
                klass = NodeEx.getAttribute(problem, "class"); //$NON-NLS-1$
            }

            if (NodeEx.hasAttribute(problem, "type")) //$NON-NLS-1$
            {
                type = NodeEx.getAttribute(problem, "type"); //$NON-NLS-1$
            }

            if (NodeEx.hasAttribute(problem, "mid")) //$NON-NLS-1$
            {
                mid = new ID(NodeEx.getAttribute(problem, "mid")); //$NON-NLS-1$
            }

            final NodeList list = problem.getChildNodes();
            for (int i1 = 0; i1 < list.getLength(); i1++)
            {
                final Node error = list.item(i1);
                // One problem is created per child element named "error". A problem element
                // without such children adds nothing.
                if ("error".equals(error.getNodeName())) //$NON-NLS-1$
                {
                    final CoreProblem coreProblem = new CoreProblem("com.ps.consul.core.problem", klass, type, mid, error); //$NON-NLS-1$
                    coreProblem.setProblemModelID(mid);
                    coreProblems.add(coreProblem);
                }
            }
        }

        handleProblems(coreProblems);
    }
    
    /**
     * This method will handle all problems, nested in the update messages.
     * @param problems The problems in the update messages.
     */
    public void handleProblems(List<IProblem> problems)
    {
    	// All problems are passed to the problem handler in one call.
    	getProblemHandler().handleProblems(problems.toArray(new IProblem[problems.size()]));
    }

    /**
     * This method will lazy initialise the problem handler and returns it.
     * @return <b>ProblemHandler:</b> the problem handler.
     */
    private ProblemHandler getProblemHandler()
    {
        if (m_ProblemHandler == null)
        {
            // The handler is created on first use, either by a listener registration or by the
            // first problem.
            m_ProblemHandler = new ProblemHandler();
        }
        return m_ProblemHandler;
    }

    /**
     * This method will check the version of the current running local core server.
     * @throws CoreException If an error occurred.
     */
    private void checkLocalCoreServerVersion() throws CoreException
    {
        boolean perfect;
        try
        {
            // If the server is not equivalent, it is stopped and the exception is propagated.
            ProductRegistry.checkEquivalent(m_LocalServer.getInfo());
            perfect = true;
        }
        catch (CoreException e)
        {
            m_LocalServer.stop();
            throw e;
        }

        try
        {
            ProductRegistry.checkPerfect(m_LocalServer.getInfo());
        }
        catch (CoreException e)
        {
            // Only code 4358 counts as a tolerable mismatch. Any other code propagates and leaves
            // the server running.
            if (e.getStatus().getCode() != 4358)
            {
                throw e;
            }

            perfect = false;
        }

        if (!perfect)
        {
            // Without a handler, gui stays 1 and the mismatched server is used as is.
            int gui = 1;

            final String versionServer = m_LocalServer.getInfo().getVersion();
            final String versionPlugin = ConsulCorePlugin.getDefault().getVersion();
            final IUserInteractionHandler handler = m_UserHandlers.get("ACTION_SERVER_VERSION_MISMATCH"); //$NON-NLS-1$

            if (handler != null)
            {
                final Display disp = Display.getDefault();
                if (disp != null)
                {
                    // The handler runs on the display thread. Its answer is passed back through
                    // the res field because syncExec takes a Runnable without a result.
                    class UHSync implements Runnable
                    {
                        int res;

                        public UHSync()
                        {
                        }

                        public void run()
                        {
                            res = handler.doInteraction(CoreManager.this, new String[]{ versionPlugin, versionServer });
                        }
                    }
                    UHSync uh = new UHSync();
                    disp.syncExec(uh);
                    gui = uh.res;
                }
                else
                {
                    gui = handler.doInteraction(this, new String[]{ versionPlugin, versionServer });
                }
            }

            // An answer of 0 stops the server and fails with 257. An answer of 2 restarts the
            // server and checks it again, for as long as the handler keeps answering 2. Any other
            // answer keeps the running server.
            if (gui == 0)
            {
                m_LocalServer.stop();
                CoreException ex = makeCoreException(257, Messages.CoreManager_70);
                throw ex;
            }
            else if (gui == 2)
            {
                m_LocalServer.stop();
                m_LocalServer.start();
                checkLocalCoreServerVersion();
            }
        }
    }

    /**
     * This method will check the expiration of the running server.
     */
    private void checkExpiration()
    {
        final String key = "server expiration"; //$NON-NLS-1$
        String[] values = null;

        try
        {
            values = CoreSessionRequest.getProperties(this, new String[]{ key });
        }
        catch (CoreException e)
        {
        }

        // set a reference to local store (used in runnable accept method)
        final String[] v = values;
        // A failed property request is ignored. The warning handler runs only when exactly one
        // value came back.
        if (values != null && values.length == 1)
        {
            final IUserInteractionHandler handler = m_UserHandlers.get("ACTION_SERVER_EXPIRATION_WARNING"); //$NON-NLS-1$

            if (handler != null)
            {
                final Display disp = Display.getDefault();
                if (disp != null)
                {
                    class UHSync implements Runnable
                    {
                        public UHSync()
                        {
                        }

                        public void run()
                        {
                            handler.doInteraction(CoreManager.this, v);
                        }
                    }
                    UHSync uh = new UHSync();
                    disp.syncExec(uh);
                }
                else
                {
                    handler.doInteraction(this, values);
                }
            }
        }
    }

    public TypeModel getTypeModel()
    {
        if (m_TypeModel == null)
        {
            m_TypeModel = new TypeModel();
            // The TypeModel is kept even if loading fails, so a failed load is not retried and the
            // empty model is returned from then on.
            try
            {
                // This ensures a session exists before the property request is sent.
                getSessionKey();
                String typemodel = CoreSessionRequest.getProperties(this, new String[]
                { "type model" })[0]; //$NON-NLS-1$
                m_TypeModel.load(typemodel);
            }
            catch (CoreException e)
            {
            	Logger.log(e);
            }
        }

        return m_TypeModel;
    }

    /**
     * This method will disconnect from the connected core server.
     * @see ICoreManager#disconnect()
     */
    public void disconnect() throws CoreException
    {
        closeSession();
    }

    /**
     * This method add a connection listener to the internal list.
     * @param l The implementation of ICoreConnectionListener to register.
     */
    public static void addConnectionListener(final ICoreConnectionListener l)
    {
        m_ConnectionListeners.add(l);
    }

    /**
     * This method remove a connection listener to the internal list.
     * @param l The implementation of ICoreConnectionListener to remove.
     */
    public static void removeConnectionListener(final ICoreConnectionListener l)
    {
        m_ConnectionListeners.remove(l);
    }

    private void firePreConnect()
    {
        final List<ICoreConnectionListener> list = m_ConnectionListeners.getListeners();
        for (ICoreConnectionListener item : list)
        {
            try
            {
                item.preConnect(this);
            }
            catch (Exception e)
            {
                // A listener that throws is removed and the exception is logged. The other
                // listeners are still notified.
                m_ConnectionListeners.remove(item);
                Logger.log(e);
            }
        }
    }

    private void firePostConnect()
    {
        final List<ICoreConnectionListener> list = m_ConnectionListeners.getListeners();
        for (ICoreConnectionListener item : list)
        {
            try
            {
                item.postConnect(this);
            }
            catch (Exception e)
            {
                m_ConnectionListeners.remove(item);
                Logger.log(e);
            }
        }
    }

    private void firePreDisconnect()
    {
        final List<ICoreConnectionListener> list = m_ConnectionListeners.getListeners();
        for (ICoreConnectionListener item : list)
        {
            try
            {
                item.preDisconnect(this);
            }
            catch (Exception e)
            {
                m_ConnectionListeners.remove(item);
                Logger.log(e);
            }
        }
    }

    private void firePostDisconnect()
    {
        final List<ICoreConnectionListener> list = m_ConnectionListeners.getListeners();
        for (ICoreConnectionListener item : list)
        {
            try
            {
                item.postDisconnect(this);
            }
            catch (Exception e)
            {
                m_ConnectionListeners.remove(item);
                Logger.log(e);
            }
        }
    }

    private void fireInterrupted(final CoreException ce)
    {
        // Session data is reset before listeners are notified, so listeners already see
        // isConnected() return false. When the local server is running, this also blocks the
        // calling thread for the 2 second pause in resetInternalData.
        resetInternalData();

        final List<ICoreConnectionListener> list = m_ConnectionListeners.getListeners();
        for (ICoreConnectionListener item : list)
        {
            try
            {
                item.interrupted(this, ce);
            }
            catch (Exception e)
            {
                m_ConnectionListeners.remove(item);
                Logger.log(e);
            }
        }
    }

}
