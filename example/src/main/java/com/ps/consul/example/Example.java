package com.ps.consul.example;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.internal.CoreSessionRequest;
import com.ps.consul.eclipse.core.internal.ServerInformation;

import org.osgi.framework.Bundle;

/**
 * The one short caller of the plug-in: starts it in its host and runs its jobs on the sample
 * files. System properties: consul.samples (the sample folder) and consul.coreserver (the
 * stand-in core server's start file).
 */
public class Example
{
    public static void main(String[] args) throws Exception
    {
        ConsulCorePlugin plugin = PluginHost.start();
        try
        {
            showPlugin(plugin);
            connect(plugin);
        }
        finally
        {
            PluginHost.stop();
        }
        System.out.println("Framework stopped."); //$NON-NLS-1$
    }

    static void showPlugin(ConsulCorePlugin plugin)
    {
        Bundle bundle = plugin.getBundle();
        System.out.println("Plug-in: " + bundle.getSymbolicName() + " " + plugin.getVersion()); //$NON-NLS-1$ //$NON-NLS-2$
        System.out.println("Model manager: " + plugin.getModelManager().getClass().getName()); //$NON-NLS-1$
        System.out.println("Evaluation manager: " + plugin.getEvaluationManager().getClass().getName()); //$NON-NLS-1$
        System.out.println("Transform manager: " + plugin.getTransformManager().getClass().getName()); //$NON-NLS-1$
        System.out.println("VDM manager: " + plugin.getVDMManager().getClass().getName()); //$NON-NLS-1$
    }

    /** Connects the local core, reads a property and disconnects. */
    static void connect(ConsulCorePlugin plugin) throws Exception
    {
        ICoreManager core = plugin.getLocalCoreManager();
        System.out.println("Session: " + core.getSessionKey()); //$NON-NLS-1$
        ServerInformation info = ((CoreManager)core).getInfo();
        System.out.println("Core server: " + info.getName() + " " + info.getVersion() + " at " + info.getUrl()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        String[] logins = CoreSessionRequest.getProperties(core, new String[] { "server logins" }); //$NON-NLS-1$
        System.out.println("Server logins: " + logins[0]); //$NON-NLS-1$
        core.disconnect();
        System.out.println("Connected: " + core.isConnected()); //$NON-NLS-1$
    }
}
