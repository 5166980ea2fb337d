/*
 * Tests connecting the plug-in to core servers, all through one plug-in started per class. The
 * local core is checked for session properties, and disconnecting must end its process; ended
 * confirms this by probing the port. Another test points the shared settings at a missing server
 * and restores the path in a finally block, so later tests can still start the core. A separately
 * started core is reached through its URL and keeps running after disconnect. The last two tests
 * read the local core's type model directly and through an expression's element references.
 */
package com.ps.consul.example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreServerDesc;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.internal.CoreManager;
import com.ps.consul.eclipse.core.internal.CoreSessionRequest;
import com.ps.consul.eclipse.core.internal.model.prolog.ElementReferenceExtractor;
import com.ps.consul.eclipse.core.typemodel.Type;
import com.ps.consul.eclipse.core.typemodel.TypeModel;

import java.io.File;
import java.net.Socket;
import java.net.URL;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Connecting the plug-in to the stand-in core server: the local core it starts itself, and a
 * known core reached by its URL; the core's type model, also as the element references of an
 * expression use it.
 */
class CoreConnectionTest
{
    /**
     * Set once in start and shared by every test; released through PluginHost.stop.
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

    /** True once nothing listens on the URL's port any more (waits up to 10 s). */
    static boolean ended(URL url) throws InterruptedException
    {
        // Up to 100 probes, each followed by a 100 ms sleep while the connection succeeds, so the
        // wait is about 10 s plus connect time; the first refused connection returns true.
        for (int i = 0; i < 100; i++)
        {
            // try-with-resources closes each probe socket straight away.
            try (Socket socket = new Socket(url.getHost(), url.getPort()))
            {
                Thread.sleep(100);
            }
            catch (java.io.IOException e)
            {
                return true;
            }
        }
        return false;
    }

    @Test
    void localCoreConnectsAnswersAndEndsOnDisconnect() throws Exception
    {
        ICoreManager core = s_Plugin.getLocalCoreManager();
        // The missing-path test below shows that getSessionKey is the call that fails when the
        // server cannot be started.
        assertNotNull(core.getSessionKey());
        assertTrue(core.isConnected());
        // getCoreServerUrl and getInfo exist only on CoreManager, hence the casts.
        URL url = ((CoreManager)core).getCoreServerUrl();
        assertEquals("127.0.0.1", url.getHost());
        assertEquals("1.0.0", ((CoreManager)core).getInfo().getVersion());

        // Values come back in the order the property names were asked for.
        String[] values = CoreSessionRequest.getProperties(core, new String[] { "server logins", "modeling core" });
        assertArrayEquals(new String[] { "anonymous", "true" }, values);
        // setProperties answers with the values now in force.
        values = CoreSessionRequest.setProperties(core, new String[] { "update strategy" }, new String[] { "element based" });
        assertArrayEquals(new String[] { "element based" }, values);

        core.disconnect();
        assertFalse(core.isConnected());
        // Disconnecting from the local core ends its server, so the port must stop accepting
        // connections.
        assertTrue(ended(url));
    }

    @Test
    void missingServerPathFailsWith4356() throws Exception
    {
        String path = s_Plugin.getDefaultSettings().getLocalCoreServerPath();
        // These default settings are shared by the whole plug-in; the finally block puts the old
        // path back so the other tests still reach the core.
        s_Plugin.getDefaultSettings().setCoreServerLocalPath(new File("no-such-server").getAbsolutePath());
        try
        {
            // A fresh CoreManager is used so that it reads the changed path, leaving the plug-in's
            // already connected local core untouched.
            ICoreManager core = new CoreManager(null);
            CoreException e = assertThrows(CoreException.class, core::getSessionKey);
            assertEquals(4356, e.getStatus().getCode());
        }
        finally
        {
            s_Plugin.getDefaultSettings().setCoreServerLocalPath(path);
        }
    }

    @Test
    void knownCoreIsReachedByItsUrl() throws Exception
    {
        // try-with-resources stops this separately started core when the test ends.
        try (PluginHost.Core server = PluginHost.startCore("-t", "60"))
        {
            URL url = server.getUrl();
            // The URL is registered as a known core before getCoreManager is asked for it.
            s_Plugin.addKnownCore(new CoreServerDesc(url, "by hand"));
            ICoreManager core = s_Plugin.getCoreManager(url);
            assertNotNull(core.getSessionKey());
            assertEquals(url, ((CoreManager)core).getCoreServerUrl());
            assertEquals("true", CoreSessionRequest.getProperties(core, new String[] { "evaluation core" })[0]);
            core.disconnect();
            assertFalse(core.isConnected());
            // Started by hand (without -i), it keeps running after the session ends.
            assertTrue(server.isAlive());
        }
    }

    @Test
    void typeModelOfTheCoreIsRead()
    {
        TypeModel types = s_Plugin.getLocalCoreManager().getTypeModel();
        assertTrue(types.isValid(), types.getErrorMsg());
        Type feature = types.findType("ps:feature");
        assertNotNull(feature);
        assertEquals("Feature", feature.getDescription());
        // ps:mandatory is a type whose type class is the ps:feature type itself.
        assertEquals(feature, types.findType("ps:mandatory").getTypeClass());
        assertNotNull(feature.getAttribute("name"));
    }

    @Test
    void elementReferencesOfAnExpressionAreTypedByTheTypeModel()
    {
        TypeModel types = s_Plugin.getLocalCoreManager().getTypeModel();
        ElementReferenceExtractor extractor = new ElementReferenceExtractor(types);
        // The expression names two quoted elements and a variable X; only the quoted names become
        // references.
        extractor.process("hasFeature('gps') and requiresComponent('radio') and hasFeature(X)");
        assertEquals(Set.of("gps", "radio"), extractor.getReferences());
        // Each reference takes the type class of the call that names it: hasFeature gives
        // ps:feature, requiresComponent gives ps:component.
        assertEquals(types.getTypeClass("ps:feature"), extractor.getReferenceType("gps"));
        assertEquals(types.getTypeClass("ps:component"), extractor.getReferenceType("radio"));
    }
}
