package com.ps.consul.example;

import com.ps.consul.eclipse.core.ConsulCorePlugin;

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
            Bundle bundle = plugin.getBundle();
            System.out.println("Plug-in: " + bundle.getSymbolicName() + " " + plugin.getVersion()); //$NON-NLS-1$ //$NON-NLS-2$
            System.out.println("Model manager: " + plugin.getModelManager().getClass().getName()); //$NON-NLS-1$
            System.out.println("Evaluation manager: " + plugin.getEvaluationManager().getClass().getName()); //$NON-NLS-1$
            System.out.println("Transform manager: " + plugin.getTransformManager().getClass().getName()); //$NON-NLS-1$
            System.out.println("VDM manager: " + plugin.getVDMManager().getClass().getName()); //$NON-NLS-1$
        }
        finally
        {
            PluginHost.stop();
        }
        System.out.println("Framework stopped."); //$NON-NLS-1$
    }
}
