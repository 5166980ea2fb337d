/*
 * Answers model and config space lookups from the file system around a model's URL. Related models
 * are the files with a model extension in the model's folder, read through the plug-in's model
 * manager and filtered by type bits. The config space is a .config file in that folder. Both
 * getRelatedModels overloads go through folder and infos, so a non-file URL yields nothing.
 * getConfigSpace rewrites relative paths in the loaded config space before returning it, so they
 * resolve against the model's folder, or against the work folder for output.
 */
package com.ps.consul.example;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IModelLookup;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.consul.eclipse.core.project.ConfigSpaceBase;
import com.ps.xml.ID;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The plainest file-based model lookup, as the program that loads the plug-in hands it in with
 * ModelFinder.setModelLookup: the models related to a model are the model files of its folder,
 * and its config space is the ".config" file there. Relative model URLs and module configuration
 * paths of a config space are taken from its folder, a relative output path from the work folder.
 */
public class FileModelLookup implements IModelLookup
{
    /**
     * Files count as model files in infos when their name ends with any of these; the match is by
     * suffix and case sensitive.
     */
    private static final String[] MODEL_EXTENSIONS = { ".xfm", ".ccfm", ".vdm" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    private static final String CONFIG_EXTENSION = ".config"; //$NON-NLS-1$

    public ModelInfo[] getRelatedModels(IPVModel model, int restrict)
    {
        URL url = ConsulCorePlugin.getDefault().getModelManager().getModelUrl(model.getID());
        // A model whose URL the model manager doesn't know gives an empty array rather than an
        // exception.
        List<ModelInfo> infos = url == null ? new ArrayList<ModelInfo>() : infos(folder(url), restrict);
        return infos.toArray(new ModelInfo[infos.size()]);
    }

    public URL[] getRelatedModels(URL model, int restrict)
    {
        // A non-file URL gives an empty array, since folder returns null for it.
        List<ModelInfo> infos = infos(folder(model), restrict);
        URL[] urls = new URL[infos.size()];
        for (int i = 0; i < urls.length; i++)
        {
            urls[i] = infos.get(i).getModelURL();
        }
        return urls;
    }

    public String getModelPath(URL model)
    {
        // file falls back to the URL's raw path when the URL isn't a valid file URI.
        return file(model).getPath();
    }

    public ConfigSpace getConfigSpace(IPVModel model, String name) throws CoreException
    {
        URL url = ConsulCorePlugin.getDefault().getModelManager().getModelUrl(model.getID());
        File folder = url == null ? null : folder(url);
        File file = null;
        // A named config space is name plus .config. Without a name, the first .config file in
        // sorted order is chosen, so of b.config and a.config the result is a.config.
        if (folder != null && name != null)
        {
            file = new File(folder, name + CONFIG_EXTENSION);
        }
        else if (folder != null)
        {
            File[] found = folder.listFiles((dir, n) -> n.endsWith(CONFIG_EXTENSION));
            if (found != null && found.length > 0)
            {
                Arrays.sort(found);
                file = found[0];
            }
        }
        // A missing folder, a folder without a .config file, and a named file that doesn't exist
        // all end here; the message shows the model URL, which may be null.
        if (file == null || !file.isFile())
        {
            throw new CoreException(new Status(IStatus.ERROR, "com.ps.consul.example", 0x1601, //$NON-NLS-1$
                "No config space beside " + url, null)); //$NON-NLS-1$
        }
        try
        {
            ConfigSpace cs = new ConfigSpace(file, false);
            for (ID ref : cs.getUsedModelReferenceIDs())
            {
                String modelUrl = cs.getModelProperty(ref, ConfigSpaceBase.CS_MODELELEM_PROPNAME_URL);
                // A relative model URL such as models/a.xfm becomes the file URI of
                // folder/models/a.xfm; absolute URIs stay as they are.
                if (!new URI(modelUrl).isAbsolute())
                {
                    cs.setModelProperty(ref, ConfigSpaceBase.CS_MODELELEM_PROPNAME_URL,
                        ConfigSpaceBase.CS_MODELELEM_PROPTYPE_URL, new File(folder, modelUrl).toURI().toString());
                }
            }
            String modules = cs.getProperty(ConfigSpaceBase.CS_LOOKUP_PROPNAME_TRANSFORM);
            // An empty value stays empty; a relative module path is resolved against the config
            // space's folder.
            if (modules.length() > 0 && !new File(modules).isAbsolute())
            {
                cs.setProperty(ConfigSpaceBase.CS_LOOKUP_PROPNAME_TRANSFORM, ConfigSpaceBase.CS_LOOKUP_PROPTYPE_TRANSFORM,
                    new File(folder, modules).getPath());
            }
            String output = cs.getProperty(ConfigSpaceBase.CS_LOOKUP_PROPNAME_OUTPUT);
            // Unlike module paths, a relative output path is resolved against
            // PluginHost.getWork(), which also creates that folder.
            if (output.length() > 0 && !new File(output).isAbsolute())
            {
                cs.setProperty(ConfigSpaceBase.CS_LOOKUP_PROPNAME_OUTPUT, ConfigSpaceBase.CS_LOOKUP_PROPTYPE_OUTPUT,
                    new File(PluginHost.getWork(), output).getPath());
            }
            return cs;
        }
        catch (Exception e)
        {
            // Any failure while reading or rewriting, including a malformed model URL, becomes one
            // CoreException that keeps the cause.
            throw new CoreException(new Status(IStatus.ERROR, "com.ps.consul.example", 0x1601, //$NON-NLS-1$
                "The config space " + file + " cannot be read: " + e, e)); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    public List<ModelInfo> getConfigspaceVariantModels(ConfigSpace configSpace) throws CoreException
    {
        File file = configSpace.getConfigSpaceFile();
        // Variant models are looked for beside the config space file itself; a config space
        // without a file has none.
        return file == null ? new ArrayList<ModelInfo>() : infos(file.getParentFile(), VARIANTMODELS);
    }

    /** The infos of the model files in a folder whose type the restriction asks for. */
    private static List<ModelInfo> infos(File folder, int restrict)
    {
        // A null folder, an unlistable folder or no matching files gives an empty list. Files are
        // sorted by path, turned into URLs and handed to the model manager in one call. Any
        // exception ends the search and returns what was collected so far.
        List<ModelInfo> result = new ArrayList<ModelInfo>();
        File[] files = folder == null ? null
            : folder.listFiles((dir, n) -> Arrays.stream(MODEL_EXTENSIONS).anyMatch(n::endsWith));
        if (files == null || files.length == 0)
        {
            return result;
        }
        Arrays.sort(files);
        try
        {
            URL[] urls = new URL[files.length];
            for (int i = 0; i < files.length; i++)
            {
                urls[i] = files[i].toURI().toURL();
            }
            for (ModelInfo info : ConsulCorePlugin.getDefault().getModelManager().getModelInfos(urls))
            {
                if (accepts(info.getType(), restrict))
                {
                    result.add(info);
                }
            }
        }
        catch (Exception e)
        {
            // No related models are known then.
        }
        return result;
    }

    private static boolean accepts(String type, int restrict)
    {
        // Each type is tested against its own bit, so FEATUREMODELS | VARIANTMODELS accepts
        // feature and variant models but not family models; other types are never accepted.
        return (ModelConstants.FM_TYPE.equals(type) && (restrict & FEATUREMODELS) != 0)
            || (ModelConstants.CCFM_TYPE.equals(type) && (restrict & FAMILYMODELS) != 0)
            || (ModelConstants.VDM_TYPE.equals(type) && (restrict & VARIANTMODELS) != 0);
    }

    private static File file(URL url)
    {
        try
        {
            // Going through the URI decodes escapes such as %20; a URL that isn't a valid file URI
            // falls back to its raw path.
            return new File(url.toURI());
        }
        catch (URISyntaxException | IllegalArgumentException e)
        {
            return new File(url.getPath());
        }
    }

    private static File folder(URL url)
    {
        // Only file URLs have a folder; the null for others makes the callers return nothing.
        return "file".equals(url.getProtocol()) ? file(url).getParentFile() : null; //$NON-NLS-1$
    }
}
