/*
 * Plugin singleton that lazily creates and caches the model, VDM, evaluation and transform
 * managers, and keeps two maps that share one host-plus-port key: descriptions of known core
 * servers and the ICoreManager made for each. getCoreManager turns a URL into a manager. It uses a
 * cached one if present, otherwise builds one for a known core or for the local server, and
 * otherwise asks a user interaction handler before failing. start gathers extra server plugin
 * directories into CoreDefaults. stop disposes whichever managers exist and disconnects every
 * cached core manager before the base class stops. A non-local server must be registered with
 * addKnownCore, or added by the interaction handler, before its URL can be resolved.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.internal.EvaluationManager;
import com.ps.consul.eclipse.core.internal.ModelManager;
import com.ps.consul.eclipse.core.internal.TransformManager;
import com.ps.consul.eclipse.core.internal.VDMModelManager;
import com.ps.consul.eclipse.core.remote.RemoteProjectManager;
import com.ps.object.Logger;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * AbstractUIPlugin subclass whose single instance is reached through getDefault.
 */
public class ConsulCorePlugin extends AbstractUIPlugin 
{
    //==========================================================================
    private static final String EXTPOINT_EVALUATION_MANAGER =
        "EvaluationManager";
        
	//--------------------------------------------------------------------------
	private static ConsulCorePlugin m_Plugin;

	//--------------------------------------------------------------------------
	private ResourceBundle m_ResourceBundle;

	//--------------------------------------------------------------------------
    private final HashMap<String, ICoreManager> m_CoreManagers = 
        new HashMap<String, ICoreManager>();	
	/**
	 * Each manager stays null until its getter first runs, and stop disposes only the ones that
	 * exist.
	 */
	private ModelManager m_ModelManager = null;
	private VDMModelManager m_VDMManager = null;
	private IEvaluationManager m_EvalManager = null;
	private TransformManager m_TransformManager = null;
	private CoreDefaults m_CoreDefaults = null;
	
	/**
	 * Keyed by calcCoreKey of the server URL, the same key m_CoreManagers uses, so a description
	 * and its manager pair up by key.
	 */
	private final HashMap<String, CoreServerDesc> m_KnownCores =
	    new HashMap<String, CoreServerDesc>();
	    
	//--------------------------------------------------------------------------
	public static final String CONSUL_NATURE =
		"com.ps.consul.eclipse.core.ConsulNature"; //$NON-NLS-1$
	public static final String REMOTE_CONSUL_NATURE =
        "com.ps.consul.eclipse.core.RemoteConsulNature"; //$NON-NLS-1$
        
    /**
     * Only its protocol and port count: calcCoreKey turns this URL into "-1", which is also the
     * key of every other file URL.
     */
    public static final URL LOCAL_SERVER_URL = makeLocalUrl();
        
	//--------------------------------------------------------------------------
	private static final String EXTPOINT_SERVER_PLUGIN_DIRS =
	    "ServerPluginDirectories"; //$NON-NLS-1$
        
    //--------------------------------------------------------------------------
    private static URL makeLocalUrl ()
    {
        try
        {
            // This literal parses, so the catch and the null return below are not taken for it.
            return new URL("file:///file"); //$NON-NLS-1$
        }
        catch (MalformedURLException e)
        {
            Logger.log(e);
        }
        
        return null;
    }
        
	//--------------------------------------------------------------------------
	public ConsulCorePlugin()
	{
		super();
		
		// The instance built by the framework is stored here, so later getDefault calls return it
		// instead of building another.
		m_Plugin = this;
		
		try {
			this.m_ResourceBundle = ResourceBundle
					.getBundle("com.ps.consul.eclipse.core.ConsulCorePluginResources"); //$NON-NLS-1$
		} catch (MissingResourceException x) {
			// With no bundle, getResourceString returns each key unchanged.
			this.m_ResourceBundle = null;
		}
	}

	//--------------------------------------------------------------------------
	public static ConsulCorePlugin getDefault()
	{
        // A call before the framework builds the plugin creates an instance here, and its
        // constructor also stores it in m_Plugin.
        if (m_Plugin == null)
        {
            m_Plugin = new ConsulCorePlugin();
        }
        
		return m_Plugin;
	}

	//--------------------------------------------------------------------------
	public static String getResourceString(String key)
	{
		ResourceBundle bundle = ConsulCorePlugin.getDefault()
				.getResourceBundle();
		if (bundle == null)
		{
			// Both a missing bundle and a missing key fall back to the key itself, e.g. "X"
			// returns "X".
			return key;
		}
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	//--------------------------------------------------------------------------
	public ResourceBundle getResourceBundle()
	{
		return this.m_ResourceBundle;
	}
	
	//--------------------------------------------------------------------------
	public String getVersion()
	{
		// The bundle's version, e.g. "5.2.1" or "5.2.1.qualifier".
		return getBundle().getVersion().toString();
	}

	//--------------------------------------------------------------------------
	public CoreDefaults getDefaultSettings
	    ()
	{
	    if (m_CoreDefaults == null)
	    {
	        m_CoreDefaults = new CoreDefaults();
	    }
	    
	    return m_CoreDefaults;
	}
	
	//--------------------------------------------------------------------------
	@Override
	public void start
		(BundleContext context)
		throws Exception 
	{
		// The base start runs first, and the extension lookup follows it.
		super.start(context);
		
		//Determine additional plugin directories.
		collectAdditionalServerPluginDirs();
	}
	
	//--------------------------------------------------------------------------
	private void collectAdditionalServerPluginDirs
	    ()
	{
	    // Each contribution names a directory inside its own bundle. An empty array is set when
	    // nothing contributes, so the local core gets no -P option.
	    IConfigurationElement[] elements = ExtensionProvider.getElements(this,
	        EXTPOINT_SERVER_PLUGIN_DIRS);
	    Vector<String> dirs = new Vector<String>();
	    for (int i = 0; i < elements.length; i++)
	    {
	        // The contributor's name is used as the bundle symbolic name. Entries whose bundle,
	        // "path" attribute or bundle entry is missing are skipped without a log entry.
	        Bundle bundle = Platform.getBundle(elements[i].getContributor().getName());
	        String path = elements[i].getAttribute("path"); //$NON-NLS-1$
	        URL entry = (bundle != null && path != null) ? bundle.getEntry(path) : null;
	        if (entry != null)
	        {
	            try
	            {
	                // FileLocator.toFileURL turns the bundle entry into a file: URL, extracting it
	                // to disk if needed, and File converts that URL path to the platform form.
	                dirs.add(new File(FileLocator.toFileURL(entry).getPath()).getPath());
	            }
	            catch (IOException e)
	            {
	                // A failed conversion drops only this directory, and the remaining
	                // contributions are still collected.
	                Logger.log(e);
	            }
	        }
	    }
	    getDefaultSettings().setAdditionalPluginDirs(dirs.toArray(new String[dirs.size()]));
	}

	//--------------------------------------------------------------------------
	@Override
	public void stop
		(BundleContext context)
		throws Exception
	{
        // Disposal order: evaluation, transform, VDM and model managers, then remote projects, then
        // core manager connections, and only then super.stop. Only the concrete internal types are
        // disposed.
        if (m_EvalManager != null && m_EvalManager instanceof EvaluationManager)
        {
            ((EvaluationManager)m_EvalManager).dispose();
        }
        
		if (m_TransformManager != null)
		{
			m_TransformManager.dispose();
		}
		
		if (m_VDMManager != null)
		{
			m_VDMManager.dispose();
		}
		
		// getModelManager creates a ModelManager when none exists yet, so this call may construct
		// one just to dispose it.
		IModelManager manager = getModelManager();
		if (manager != null && manager instanceof ModelManager)
		{
			((ModelManager)manager).dispose();
		}
		
		//----------------------------------------------------------------------
        RemoteProjectManager.getInstance().dispose();
		//----------------------------------------------------------------------
	    
		//Disconnect all core managers (to release connections).
		Iterator<ICoreManager> idx = m_CoreManagers.values().iterator();
		// Cached managers are disconnected but stay in the map.
		while (idx.hasNext())
		{
		    ICoreManager cman = idx.next();
		    if (cman != null)
		    {
		        cman.disconnect();
		    }
		}
		
		super.stop(context);
	}

	//--------------------------------------------------------------------------
	private String calcCoreKey
	    (URL url)
	{
        StringBuffer sbuf = new StringBuffer();
        if (!url.getProtocol().equals("file")) //$NON-NLS-1$
        {
            sbuf.append(url.getHost());
        }
        sbuf.append(url.getPort());
        
        return sbuf.toString();
	}
	
    //--------------------------------------------------------------------------
	public void addKnownCore
	    (CoreServerDesc desc)
	{
	    // A description whose key already exists replaces the old one, and any manager already
	    // cached under that key is kept.
	    m_KnownCores.put(calcCoreKey(desc.getURL()), desc);
	}
	
    //--------------------------------------------------------------------------
	public void remKnownCore
	    (CoreServerDesc desc)
	        throws CoreException
	{
	    String key = calcCoreKey(desc.getURL());
	    
	    //Verify state of manager.
        ICoreManager man = m_CoreManagers.get(key);
        // A connected manager blocks removal, and the exception leaves both maps unchanged.
        if (man != null && man.isConnected())
        {
            //Still connected.
            throw CoreManager.makeCoreException(0,
                MessageFormat.format(Messages.ConsulCorePlugin_8,
                    desc.getName()));
        }
        else
        {
            //Remove the manager instance.
            m_CoreManagers.remove(key);
        }
	    // Reached only when no connected manager exists, so the description and its manager leave
	    // together.
	    m_KnownCores.remove(key);
	}
	
    //--------------------------------------------------------------------------
	public Collection<CoreServerDesc> getKnownCores
	    ()
	{
	    // Returns a copy, so callers can iterate while cores are added or removed.
	    return new Vector<CoreServerDesc>(m_KnownCores.values());
	}
	
    //--------------------------------------------------------------------------
	public CoreServerDesc getCoreDescription
	    (URL url)
	{
	    // Gives null for a URL whose key was never registered, including the local key.
	    return m_KnownCores.get(calcCoreKey(url));
	}
	
	//--------------------------------------------------------------------------
	public ICoreManager getCoreManager
		(URL url)
			throws CoreException
	{
	    // Lookup order: cached manager, then known description, then the local key, then the
	    // interaction handler.
	    String key = calcCoreKey(url);
	    
	    ICoreManager man = m_CoreManagers.get(key);
	    if (man == null)
	    {
	        //Not existing yet.
	        CoreServerDesc desc = m_KnownCores.get(key);
	        // A registered description wins over the local case, so a registered core with key
	        // "-1" is built from its own URL.
	        if (desc != null)
	        {
	            //It's a known core.
	            man = new CoreManager(desc.getURL());
	        }
	        else if (key.equals(calcCoreKey(LOCAL_SERVER_URL)))
            {
	            //Sending null will start a local core.
                man = new CoreManager(null);
            }
	        else
	        {
	            //It's neither the standard local server nor a known core.
	            //We need to ask the user if he wants to use this core now.
	            
	            IUserInteractionHandler handler =
	                CoreManager.getUserInteractionHandler(
	                    "ACTION_SERVER_UNKNOWN"); //$NON-NLS-1$
	            // Without a handler, man stays null and the exception below is thrown.
	            if (handler != null)
	            {
	                //Call the interaction handler.
	                int res = handler.doInteraction(null,
	                    new String[] {url.toString()});
	                
	                // Only a result of 2 triggers the second lookup, and any other result falls
	                // through to the exception.
	                if (res == 2)
	                {
	                    //The interactor has done his work and added the
	                    //server. Now do a new search.
	                    man = m_CoreManagers.get(key);
                        if (man == null)
                        {
                            //Not existing yet.
                            desc = m_KnownCores.get(key);
                            if (desc != null)
                            {
                                //It's a known core.
                                man = new CoreManager(desc.getURL());
                            }
                            else if (key.equals(calcCoreKey(LOCAL_SERVER_URL)))
                            {
                                man = new CoreManager(null);
                            }
                        }
	                }
	            }
	        }
	        
	        // A new manager is cached so later calls reuse it. On failure nothing is cached, so
	        // the next call for this URL goes through the handler again.
	        if (man == null)
	        {
	            throw CoreManager.makeCoreException(
	                0,
	                MessageFormat.format(Messages.ConsulCorePlugin_9, url));
	        }
	        else
	        {
	            m_CoreManagers.put(key, man);
	        }
	    }
	    
	    return man;
	}
	
	//--------------------------------------------------------------------------
	public ICoreManager getLocalCoreManager
	    ()
	{
	    try
        {
            // Returns null on failure, so callers must check the result.
            return getCoreManager(LOCAL_SERVER_URL);
        }
        catch (CoreException e)
        {
            Logger.log(e); //ignore this.
        }
        
        return null;
	}
	
	//--------------------------------------------------------------------------
	public IModelManager getModelManager
		()
	{
		if (this.m_ModelManager == null)
		{
			this.m_ModelManager = new ModelManager();
		}
		
		return this.m_ModelManager;
	}
	
	//--------------------------------------------------------------------------
	public IVDMManager getVDMManager
		()
	{
		if (this.m_VDMManager == null)
		{
			this.m_VDMManager = new VDMModelManager();
		}
		
		return this.m_VDMManager;
	}
	
    //--------------------------------------------------------------------------
	private void collectEvaluationManagers
	    ()
	{
        IConfigurationElement[] elements = ExtensionProvider.getElements(this,
            EXTPOINT_EVALUATION_MANAGER);
        // With no contribution, or an instance that is not an IEvaluationManager, m_EvalManager
        // stays null and the caller falls back.
        if (elements != null && elements.length > 0)
        {
            //Only the first reported manager is used.
            IConfigurationElement element = elements[0];
            if (element != null)
            {
                Object instance = ExtensionProvider.createInstance(element);
                if (instance instanceof IEvaluationManager)
                {
                    m_EvalManager = (IEvaluationManager)instance;
                }
            }
        }
	}
	
    //--------------------------------------------------------------------------
	public IEvaluationManager getEvaluationManager
		()
	{
        // The first call always leaves a manager set, either contributed or the default
        // EvaluationManager, so the extension lookup runs at most once.
        if (this.m_EvalManager == null)
        {
            collectEvaluationManagers();
            if (this.m_EvalManager == null)
            {
                this.m_EvalManager = new EvaluationManager();
            }
        }
		
		return this.m_EvalManager;
	}

	//--------------------------------------------------------------------------
	public ITransformManager getTransformManager
		()
	{
		if (this.m_TransformManager == null)
		{
			this.m_TransformManager = new TransformManager();
		}
		
		return this.m_TransformManager;
	}
}
