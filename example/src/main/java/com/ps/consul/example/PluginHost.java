package com.ps.consul.example;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreDefaults;
import com.ps.consul.eclipse.core.ModelFinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.prefs.Preferences;

/**
 * Starts the plug-in the way Eclipse starts it: an Equinox framework with the Eclipse runtime
 * bundles and the plug-in's bundle, all started. Every class is loaded once, by the caller's
 * class loader (boot delegation), so the caller and the bundles share one copy of each class.
 */
public final class PluginHost
{
    /** One class of each runtime bundle, to find its jar on the class path. */
    private static final Class<?>[] RUNTIME_BUNDLES = {
        Platform.class,                 // org.eclipse.core.runtime
        Job.class,                      // org.eclipse.core.jobs
        RegistryFactory.class,          // org.eclipse.equinox.registry
        IEclipsePreferences.class,      // org.eclipse.equinox.preferences
        Preferences.class,              // org.osgi.service.prefs
        IContentTypeManager.class,      // org.eclipse.core.contenttype
        IApplication.class,             // org.eclipse.equinox.app
        org.eclipse.core.runtime.Status.class, // org.eclipse.equinox.common
    };

    private static File s_Area;

    private PluginHost()
    {
    }

    /**
     * Starts the framework with the runtime bundles and the plug-in, and returns the plug-in.
     */
    public static synchronized ConsulCorePlugin start() throws Exception
    {
        s_Area = Files.createTempDirectory("consul-osgi").toFile(); //$NON-NLS-1$
        StringBuilder bundles = new StringBuilder();
        for (Class<?> cls : RUNTIME_BUNDLES)
        {
            bundles.append(reference(cls)).append(',');
        }
        bundles.append(reference(ConsulCorePlugin.class)).append(',');
        // The example is a bundle too: it contributes a client transformation module.
        bundles.append(reference(PluginHost.class));

        Map<String, String> props = new HashMap<String, String>();
        props.put("osgi.parentClassloader", "fwk"); //$NON-NLS-1$ //$NON-NLS-2$
        props.put("org.osgi.framework.bootdelegation", "*"); //$NON-NLS-1$ //$NON-NLS-2$
        props.put("osgi.configuration.area", new File(s_Area, "configuration").getPath()); //$NON-NLS-1$ //$NON-NLS-2$
        props.put("osgi.instance.area", new File(s_Area, "workspace").getPath()); //$NON-NLS-1$ //$NON-NLS-2$
        props.put("osgi.install.area", s_Area.getPath()); //$NON-NLS-1$
        props.put("osgi.clean", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        props.put("osgi.noShutdown", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        props.put("eclipse.ignoreApp", "true"); //$NON-NLS-1$ //$NON-NLS-2$
        props.put("osgi.bundles", bundles.toString()); //$NON-NLS-1$
        EclipseStarter.setInitialProperties(props);
        EclipseStarter.startup(new String[0], null);

        Bundle bundle = getBundle();
        if (bundle == null || bundle.getState() != Bundle.ACTIVE)
        {
            throw new IllegalStateException("The plug-in's bundle did not start."); //$NON-NLS-1$
        }
        ConsulCorePlugin plugin = ConsulCorePlugin.getDefault();
        // The local core is the stand-in core server; its log goes into the host's folder.
        CoreDefaults defaults = plugin.getDefaultSettings();
        defaults.setCoreServerLocalPath(new File(System.getProperty("consul.coreserver", //$NON-NLS-1$
            "stubs/coreserver/coreserver")).getAbsolutePath()); //$NON-NLS-1$
        File log = new File(s_Area, "log"); //$NON-NLS-1$
        log.mkdirs();
        defaults.setCoreLogLocation(log.getPath());
        // The program that loads the plug-in hands in how models are found.
        ModelFinder.setModelLookup(new FileModelLookup());
        return plugin;
    }

    /**
     * A stand-in core server started by hand, as a core that is reached by its URL.
     */
    public static final class Core implements AutoCloseable
    {
        private final Process m_Process;
        private final URL m_Url;

        private Core(Process process, URL url)
        {
            m_Process = process;
            m_Url = url;
        }

        public URL getUrl()
        {
            return m_Url;
        }

        public boolean isAlive()
        {
            return m_Process.isAlive();
        }

        public void close()
        {
            m_Process.destroy();
        }
    }

    /**
     * Starts the stand-in core server with the given options and reads its URL from the serverinfo
     * line it prints.
     */
    public static Core startCore(String... options) throws IOException
    {
        List<String> command = new ArrayList<String>();
        command.add(ConsulCorePlugin.getDefault().getDefaultSettings().getLocalCoreServerPath());
        command.addAll(Arrays.asList(options));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        Matcher matcher = Pattern.compile("url=\"([^\"]+)\"").matcher(String.valueOf(line)); //$NON-NLS-1$
        if (!matcher.find())
        {
            process.destroy();
            throw new IOException("The core server did not start: " + line); //$NON-NLS-1$
        }
        return new Core(process, new URL(matcher.group(1)));
    }

    /**
     * The folder that the jobs write to, created when missing.
     */
    public static File getWork()
    {
        File work = new File(System.getProperty("consul.work", "example/target/work")).getAbsoluteFile(); //$NON-NLS-1$ //$NON-NLS-2$
        work.mkdirs();
        return work;
    }

    /**
     * The folder of the sample files.
     */
    public static File getSamples()
    {
        return new File(System.getProperty("consul.samples", "example/samples")).getAbsoluteFile(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Stops the framework, which stops the plug-in.
     */
    public static synchronized void stop() throws Exception
    {
        EclipseStarter.shutdown();
        deleteTree(s_Area);
    }

    /**
     * The plug-in's bundle in the running framework.
     */
    public static Bundle getBundle()
    {
        BundleContext context = EclipseStarter.getSystemBundleContext();
        if (context != null)
        {
            for (Bundle bundle : context.getBundles())
            {
                if ("com.ps.consul.eclipse.core".equals(bundle.getSymbolicName())) //$NON-NLS-1$
                {
                    return bundle;
                }
            }
        }
        return null;
    }

    private static String reference(Class<?> cls) throws URISyntaxException
    {
        File location = new File(cls.getProtectionDomain().getCodeSource().getLocation().toURI());
        return "reference:" + location.toURI() + "@start"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static void deleteTree(File file) throws IOException
    {
        if (file != null && file.exists())
        {
            File[] children = file.listFiles();
            if (children != null)
            {
                for (File child : children)
                {
                    deleteTree(child);
                }
            }
            Files.delete(file.toPath());
        }
    }
}
