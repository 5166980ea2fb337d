/*
 * Each test starts its own plug-in and stops it itself, because the stop is what is checked. One
 * test checks that the local core server ends; the other checks that the model cache and a variant
 * environment are emptied.
 */
package com.ps.consul.example;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.IVariantModelEnvironment;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.internal.ModelManager;
import com.ps.consul.eclipse.core.model.IPVVariantModel;

import java.net.URL;

import org.junit.jupiter.api.Test;

/**
 * Stopping the plug-in disconnects its cores, so the local core server ends, and disposes its managers.
 */
class PluginStopTest
{
    @Test
    void stopEndsTheLocalCoreServer() throws Exception
    {
        ConsulCorePlugin plugin = PluginHost.start();
        ICoreManager core = plugin.getLocalCoreManager();
        // A session key shows the local core is connected before the stop.
        assertNotNull(core.getSessionKey());
        // Read before the stop so the URL can still be probed after the plug-in has disconnected.
        URL url = ((CoreManager)core).getCoreServerUrl();
        PluginHost.stop();
        assertTrue(CoreConnectionTest.ended(url));
    }

    @Test
    void stopEmptiesTheModelCacheAndTheVariantEnvironments() throws Exception
    {
        ConsulCorePlugin plugin = PluginHost.start();
        ModelManager manager = (ModelManager)plugin.getModelManager();
        IPVVariantModel vdm = (IPVVariantModel)manager.openModel(Example.sample("car.vdm"));
        // Kept across the stop so the same object can be seen emptied afterwards.
        IVariantModelEnvironment environment = plugin.getVDMManager().getVariantEnvironment(vdm);
        assertFalse(environment.getFeatureModels().isEmpty());
        PluginHost.stop();
        assertTrue(manager.getUsedModels().isEmpty());
        assertTrue(environment.getFeatureModels().isEmpty());
    }
}
