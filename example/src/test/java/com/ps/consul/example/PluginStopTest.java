package com.ps.consul.example;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.internal.CoreManager;

import java.net.URL;

import org.junit.jupiter.api.Test;

/**
 * Stopping the plug-in disconnects its cores, so the local core server ends.
 */
class PluginStopTest
{
    @Test
    void stopEndsTheLocalCoreServer() throws Exception
    {
        ConsulCorePlugin plugin = PluginHost.start();
        ICoreManager core = plugin.getLocalCoreManager();
        assertNotNull(core.getSessionKey());
        URL url = ((CoreManager)core).getCoreServerUrl();
        PluginHost.stop();
        assertTrue(CoreConnectionTest.ended(url));
    }
}
