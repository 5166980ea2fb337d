/*
 * Starts the core plug-in once for the whole class through PluginHost and stops it after the last
 * test, so both tests share the one plug-in held in the static field. One test checks that the
 * bundle is active and serves its version, evaluation manager and default settings. The other
 * checks that the core's extension points are in the registry and that a LoginHandlers
 * contribution yields the anonymous login handler.
 */
package com.ps.consul.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.internal.AnonymousLoginHandler;
import com.ps.consul.eclipse.core.internal.EvaluationManager;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * The plug-in started in Equinox: its bundle is active and its registry contributions answer.
 */
class PluginStartTest
{
    /**
     * Set once in start and read by both tests.
     */
    static ConsulCorePlugin s_Plugin;

    @BeforeAll
    static void start() throws Exception
    {
        s_Plugin = PluginHost.start();
    }

    @AfterAll
    static void stop() throws Exception
    {
        PluginHost.stop();
    }

    @Test
    void bundleIsActiveAndServesItsManagers()
    {
        assertEquals(Bundle.ACTIVE, PluginHost.getBundle().getState());
        assertEquals("1.0.0", s_Plugin.getVersion());
        assertInstanceOf(EvaluationManager.class, s_Plugin.getEvaluationManager());
        // Nothing contributes server plug-in directories, so the local core gets none.
        assertEquals(0, s_Plugin.getDefaultSettings().getAdditionalPluginDirs().length);
    }

    @Test
    void registryServesTheAnonymousLoginHandler() throws Exception
    {
        // Each point name is also the assertion message, so a failure names the missing point.
        String[] points = { "EvaluationManager", "ServerPluginDirectories", "LoginHandlers",
            "ServerRequestHandlers", "ClientTransfomModule", "TransformationSupport", "MimeDescAdapter",
            "ModelUpdateListeners", "ModelOpenCloseListeners", "ModelCreateListener", "ValueProviders" };
        for (String point : points)
        {
            assertNotNull(Platform.getExtensionRegistry().getExtensionPoint("com.ps.consul.eclipse.core", point), point);
        }

        // Stays null if no contribution has type anonymous, which makes the final assertion fail;
        // with several such contributions the last one wins.
        Object handler = null;
        for (IConfigurationElement element : Platform.getExtensionRegistry()
            .getConfigurationElementsFor("com.ps.consul.eclipse.core.LoginHandlers"))
        {
            if ("anonymous".equals(element.getAttribute("type")))
            {
                handler = element.createExecutableExtension("class");
            }
        }
        assertInstanceOf(AnonymousLoginHandler.class, handler);
    }
}
