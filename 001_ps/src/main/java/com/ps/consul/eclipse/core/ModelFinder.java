/*
 * Gives static access to model relationship lookups by delegating every call to one pluggable
 * IModelLookup kept in a static field. Until setModelLookup installs an implementation, and again
 * whenever it is passed null, a NullLookup answers with empty arrays, an empty list or null. The
 * two getRelatedModels overloads put a TimedMap cache in front of the lookup, keyed by model ID or
 * URL plus the relation type. The path and config-space queries always go straight to the current
 * lookup.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.project.ConfigSpace;
import com.ps.object.TimedMap;

import java.net.URL;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;

public class ModelFinder {

    /**
     * NullLookup returns empty arrays and lists rather than null, so callers can iterate without
     * checking. Its getModelPath and getConfigSpace still return null.
     */
    private static class NullLookup implements IModelLookup {
        public ModelInfo[] getRelatedModels(IPVModel model, int type) {
            return new ModelInfo[0];
        }
        
        public URL[] getRelatedModels(URL modelUrl, int type) {
            return new URL[0];
        }

        public String getModelPath(URL modelUrl) {
            return null;
        }

        public ConfigSpace getConfigSpace(IPVModel model, String string) {
            return null;
        }

        public List<ModelInfo> getConfigspaceVariantModels(ConfigSpace configSpace) throws CoreException {
            return new Vector<ModelInfo>();
        }
    }
    
    private static TimedMap<String, ModelInfo[]> infoCache = new TimedMap<String, ModelInfo[]>(500L);
    private static TimedMap<String, URL[]>urlCache = new TimedMap<String, URL[]>(500L);
    private static IModelLookup modelLookup = new NullLookup();

    public static void setModelLookup(IModelLookup lookup) {
        // Replacing the lookup does not clear either cache, so entries produced by the previous
        // lookup may still be returned.
        modelLookup = lookup == null ? new NullLookup() : lookup;
    }

    public static ModelInfo[] getRelatedModels(IPVModel model, int type) {
        // The key joins the ID and the type, so an ID printing as M1 with type 2 gives "M1_2".
        String key = model.getID().toString() + "_" + type;
        ModelInfo[] result = null;
        synchronized (infoCache) {
            result = infoCache.get(key);
        }

        // Reading and storing happen under separate locks, so two threads that miss at the same
        // moment both query the lookup, and the later put replaces the earlier result. A null
        // returned by the lookup is stored, but the next call reads it as a miss again.
        if( result == null ) {
            result = modelLookup.getRelatedModels(model, type);
            synchronized (infoCache) {
                infoCache.put(key, result);
            }
        }
        return result;
    }

    public static URL[] getRelatedModels(URL modelUrl, int type) {
        String key = modelUrl.toString() + "_" + type;
        URL[] result = null;
        synchronized (urlCache) {
            result = urlCache.get(key);
        }

        if( result == null ) {
            result = modelLookup.getRelatedModels(modelUrl, type);
            synchronized (urlCache) {
                urlCache.put(key, result);
            }
        }
        return result;
    }

    public static String getModelPath(URL modelUrl) {
        return modelLookup.getModelPath(modelUrl);
    }

    public static ConfigSpace getConfigSpace(IPVModel model, String string) 
        throws CoreException {
        return modelLookup.getConfigSpace(model, string);
    }

    public static List<ModelInfo> getConfigspaceVariantModels(ConfigSpace configSpace) 
        throws CoreException {
        return modelLookup.getConfigspaceVariantModels(configSpace);
    }
}
