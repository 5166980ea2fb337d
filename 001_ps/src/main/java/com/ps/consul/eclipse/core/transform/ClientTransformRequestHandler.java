package com.ps.consul.eclipse.core.transform;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ExtensionProvider;
import com.ps.consul.eclipse.core.IServerRequestHandler;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.object.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.w3c.dom.Node;

/**
 * Handle a client transformation request.
 * 
 */
public class ClientTransformRequestHandler implements IServerRequestHandler {
	private static final String EXT_POINT_CLIENT_TRANSFORM_MODULE = "ClientTransfomModule"; //$NON-NLS-1$
	
	/**
	 * Maps a transform session ID to its instance context. Each context maps an instance ID to its
	 * module.
	 */
	private final Map<String, Map<String, IClientTransformModule>> m_Contexts = new HashMap<String, Map<String, IClientTransformModule>>();
	/**
	 * Maps the module attribute of each extension to its configuration element. It is filled
	 * lazily by loadExtensions.
	 */
	private final Map<String, IConfigurationElement> m_Extensions = new HashMap<String, IConfigurationElement>();
	@Override
	public Node request(Node request) {
		// Every path ends in a status node, so an error is reported inside the XML and never
		// thrown to the caller.
		Node result = null;
		final ClientTransformRequest req = new ClientTransformRequest(request);
		ClientTransformStatus result_state = ClientTransformStatus.STATUS_OK;
		try { 
			final String state = req.getState();
			// An unrecognised state, including missing, falls through and is answered with
			// STATUS_OK without doing anything.
			if (ClientTransformRequest.STATE_INIT.equals(state)) {
				result_state = init(req);
			} else if (ClientTransformRequest.STATE_WORK.equals(state)) {
				result_state = work(req);
			} else if (ClientTransformRequest.STATE_DONE.equals(state)) {
				result_state = done(req);
			}
		} catch (CoreException e) {
			Logger.log(e);
			// Any CoreException, such as a missing attribute or an unknown instance, becomes
			// FATAL. This triggers the session cleanup below.
			result_state = new ClientTransformStatus(ClientTransformStatus.FATAL, e.getMessage());
		}
		// cleanup if something goes wrong
		if (ClientTransformStatus.FATAL.equals(result_state.getStatus())) {
			// A FATAL result from any step tears down the whole session, not just the failing
			// instance.
			cleanup(req);
		}
		result = result_state.toXML();
		return result;
	}

	/**
	 * Cleanup any allocated resources for a given transformation context.
	 * @param req The request to cleanup.
	 */
	protected void cleanup(ClientTransformRequest req) {
		try {
			// If the transformid attribute is missing, the exception is only logged and nothing is
			// cleaned up.
			final String tid = req.getTransfomID(); 
			// clear context
			final Map<String, IClientTransformModule> context = m_Contexts.remove(tid);
			if (context != null) {
				// call done on every instance in this transformation context
				final Collection<IClientTransformModule> mods = context.values();
				for (IClientTransformModule mod : mods) {
					mod.done();
				}
			}
		} catch (CoreException e1) {
			Logger.log(e1);
		}

	}

	/**
	 * Initialize the a client transform module.
	 * @param request The request
	 * @return The initialization result.
	 * @throws CoreException Thrown on serious error.
	 */
	protected ClientTransformStatus init(ClientTransformRequest request) throws CoreException {
		// Creation is allowed only here. If the instance already exists, it is returned and init
		// runs on it again.
		final IClientTransformModule cmod = getInstance(request, true);
		// The request's getters may throw. In that case the new instance stays registered until a
		// FATAL cleanup removes it.
		return cmod.init(request.getVDM(), request.getModels(), request.getVariables(), request.getParameter());
	}
	
	/**
	 * Transform with a client transform module.
	 * @param request The request.
	 * @return The result.
	 * @throws CoreException Thrown on serious error.
	 */
	protected ClientTransformStatus work(ClientTransformRequest request) throws CoreException {
		final IClientTransformModule cmod = getInstance(request, false);
		return cmod.work();
	}

	/**
	 * Delete an instances of a client transform module.
	 * @param request The request.
	 * @return Cleanup result.
	 * @throws CoreException Thrown on serious error.
	 */
	protected ClientTransformStatus done(ClientTransformRequest request) throws CoreException {
		// Throws if the session or instance is unknown, so done on an unknown instance counts as
		// FATAL.
		final IClientTransformModule cmod = getInstance(request, false);
		final ClientTransformStatus status = cmod.done();
		// removing it from the context
		final Map<String, IClientTransformModule> context = getContext(request.getTransfomID(), false);
		// getContext cannot throw here, because getInstance above already found this session.
		context.remove(request.getInstanceID());
		// remove complete context if empty
		if (context.isEmpty()) {
			// By now the context is empty, so cleanup only drops the session entry and calls no
			// further done methods.
			cleanup(request);
		}
		return status;
	}

	/**
	 * Get a instance context for a given transformation session id. 
	 * @param tid The session id.
	 * @param allowcreate Allow context creation.
	 * @return The instance context.
	 * @throws CoreException Thrown on functional error, e.g. trying to get a context that does not exist.
	 */
	protected Map<String, IClientTransformModule> getContext(String tid, boolean allowcreate) throws CoreException {
		Map<String, IClientTransformModule> result = m_Contexts.get(tid);
		if (result == null) {
			// Only init creates sessions. Work and done on an unknown session ID throw.
			if (allowcreate) {
				result = new HashMap<String, IClientTransformModule>();
				m_Contexts.put(tid, result);
			} else {
				throw CoreManager.makeCoreException(0, "Error get client transform context"); //$NON-NLS-1$
			}
		}
		return result;
	}
	
	/**
	 * Get an instance of a client transform instance for a given request.
	 * @param request The request.
	 * @param allowcreate The instance may be created if missing. 
	 * @return The instance
	 * @throws CoreException Thrown on functional error, e.g. trying to get an instance that does not exist.
	 */
	protected IClientTransformModule getInstance(ClientTransformRequest request, boolean allowcreate) throws CoreException {
		final Map<String, IClientTransformModule> context = getContext(request.getTransfomID(), allowcreate);
		IClientTransformModule mod = context.get(request.getInstanceID());
		if (mod == null) {
			if (allowcreate) {
				mod = createInstance(request);
				context.put(request.getInstanceID(), mod);
			} else {
				throw CoreManager.makeCoreException(0, "Error get client transformation module instance"); //$NON-NLS-1$
			}
		}
		return mod;
	}
	
	/**
	 * Create a new instance of a given module.
	 * @param request The request.
	 * @return The instance.
	 * @throws CoreException Thrown on functional error, e.g. could not create the instance.
	 */
	protected IClientTransformModule createInstance(ClientTransformRequest request) throws CoreException {
		IClientTransformModule mod = null;
		// try to create using extension point
		if (m_Extensions.isEmpty()) {
			// Loading happens only while the map is empty. If no extension is registered, the
			// lookup repeats on every creation.
			loadExtensions();
		}
		// look up the extension by module id
		final IConfigurationElement ce = m_Extensions.get(request.getModuleID());
		if (ce != null) {
			// Each call creates a new module object, so every instance ID gets its own module.
			mod = (IClientTransformModule) ce.createExecutableExtension("class"); //$NON-NLS-1$
		} else {
			throw CoreManager.makeCoreException(0, "Error get client transformation module not found"); //$NON-NLS-1$
		}
		return mod;
	}

	/**
	 * Load all extensions.
	 */
	protected void loadExtensions() {
		final IConfigurationElement[] ces = ExtensionProvider.getElements(ConsulCorePlugin.getDefault(), EXT_POINT_CLIENT_TRANSFORM_MODULE);
		for (IConfigurationElement ce : ces) {
			final String id = ce.getAttribute("module"); //$NON-NLS-1$
			// When two extensions declare the same module value, the later one wins.
			m_Extensions.put(id, ce);
		}
	}
}
