package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.xml.ID;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Model cache, caches all models.
 * A model is directly accessible by its URL.
 * 
 */
public class ModelCache
{
  /**
   * Mapping model url to cache item.
   */
  private final HashMap<String,ModelCacheItem> m_UrlModelMap;
  
  /**
   * Mapping model id to cache item.
   */
  private final HashMap<ID,ModelCacheItem>     m_IDModelMap;
  
  /**
   * Constructor.
   */
  protected ModelCache()
  {
    // Both maps are guarded by the lock on m_UrlModelMap, so every read or write of either map
    // must hold that one lock.
    m_UrlModelMap = new HashMap<String,ModelCacheItem>();
    m_IDModelMap  = new HashMap<ID,ModelCacheItem>();
  }
 
  protected void dispose()
  {
    synchronized (m_UrlModelMap)
    {
      m_UrlModelMap.clear();
      m_IDModelMap.clear();
    }
  }
  
  /**
   * Removes the specified model from cache.
   *
   * @param item   ModelCacheItem.
   */
  protected void removeModel(ModelCacheItem item)
  {
    // Remove from both maps before clear(), because the keys come from getModel() and getUrl(),
    // which are null after clear().
    synchronized(m_UrlModelMap)
    {
      m_IDModelMap.remove(item.getModel().getID());
      m_UrlModelMap.remove(item.getUrl().toString());
      item.clear();
    }
  }
  
  /**
   * Adds the specified model to cache.
   * 
   * @param url     URL of model.
   * @param model   Model to store.
   * @param open    Open count.
   * @param ref     Ref count.
   * @return Created model cache item.
   */
  protected ModelCacheItem cacheModel(URL url,IPVModel model,int open,int ref) throws CoreException
  {
    ModelCacheItem   result = null;
    
    synchronized (m_UrlModelMap)
    {
      // A model ID may be cached only once; a second URL for the same ID is rejected with code
      // 256. The message shows the ID, the new URL and the URL already cached.
      if(m_IDModelMap.containsKey(model.getID()))
      {
        String       pid = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
        int          code = 256;
        IStatus   stat = new Status(IStatus.ERROR,pid,code,MessageFormat.format(Messages.ModelCache_0,new Object[] { model.getID().toString(), url.toString(), m_IDModelMap.get(model.getID()).getUrl().toString() }),null);
      
        throw new CoreException(stat);
      }
      else 
      {
        result = new ModelCacheItem(model,url,open,ref);
      
        // Keyed by the URL's string form, so lookups compare text. URL.equals would resolve host
        // names.
        m_UrlModelMap.put(result.getUrl().toString(),result);
        m_IDModelMap.put(model.getID(),result);
      }
    }
    
    return result;
  }
  
  /**
   * Finds the model identified by URL.
   * 
   * @param (IN)url URL to identify model.
   * @return ModelCacheItem containing model.
   *         null if there is no such model.
   */
  protected ModelCacheItem findModel(URL url)
  {
    ModelCacheItem result = null;
    
    synchronized (m_UrlModelMap)
    {
      result = m_UrlModelMap.get(url.toString());
    }
    
    return result;
  }
  
  /**
   * Finds and Opens the model identified by URL.
   * 
   * @param (IN)url URL to identify model.
   * @return ModelCacheItem containing model.
   *         null if there is no such model.
   */
  protected ModelCacheItem findOpenModel(URL url)
  {
    ModelCacheItem result = null;
    
    synchronized (m_UrlModelMap)
    {
      result = m_UrlModelMap.get(url.toString());
      // The open count is raised while the cache lock is held, so no close or removal can drop the
      // item between lookup and increment.
      if(result != null)
        result.opened();
    }
    
    return result;
  }
  
  /**
   * Finds the model identified by id.
   * 
   * @param (IN)id ID to identify model.
   * @return ModelCacheItem containing model.
   *         null if there is no such model.
   */
  protected ModelCacheItem findModel(ID id)
  {
    ModelCacheItem result = null;
    
    synchronized (m_UrlModelMap)
    {
      result = m_IDModelMap.get(id);
    }
    
    return result;
  }
  
  /**
   * Finds the model identified by id and opens the model.
   * 
   * @param (IN)id ID to identify model.
   * @return ModelCacheItem containing model.
   *         null if there is no such model.
   */
  protected ModelCacheItem findOpenModel(ID id)
  {
    ModelCacheItem result = null;
    
    synchronized (m_UrlModelMap)
    {
      result = m_IDModelMap.get(id);
      if(result != null)
        result.opened();
    }
    
    return result;
  }
  
  /**
   * Finds the model identified by id.
   * Removes the model from cache only if open count is 1 and ref count is 0.
   *  
   * @param (IN)id ID to identify model.
   * @return ModelCacheItem containing model.
   *         null if there is no such model.
   */
  protected ModelCacheItem findCloseModel(ID id)
  {
    ModelCacheItem result = null;
    
    synchronized (m_UrlModelMap)
    {
      result = m_IDModelMap.get(id);
      // Removal happens only when the caller holds the last open and nothing references the model.
      // The item is returned either way and its counts are not changed here, so the caller must
      // check whether it was removed.
      if((result != null)&&(result.getOpenCount()==1)&&(result.getRefCount()==0))
      {
        m_IDModelMap.remove(result.getModel().getID());
        m_UrlModelMap.remove(result.getUrl().toString());
      }
    }
    
    return result;
  }
  
  /**
   * Finds the model identified by id.
   * Removes the model from cache only if open count is 0 and ref count is 1.
   * 
   * @param (IN)id ID to identify model.
   * @return ModelCacheItem containing model.
   *         null if there is no such model.
   */
  protected ModelCacheItem findDerefModel(ID id)
  {
    ModelCacheItem result = null;
    
    synchronized (m_UrlModelMap)
    {
      result = m_IDModelMap.get(id);
      // The same as findCloseModel, for the last reference of a model that is not open.
      if((result != null)&&(result.getOpenCount()==0)&&(result.getRefCount()==1))
      {
        m_IDModelMap.remove(result.getModel().getID());
        m_UrlModelMap.remove(result.getUrl().toString());
      }
    }
    
    return result;
  }

  /**
   * Return all cached models.
   * 
   * @return Collection<ModelCacheItem>.
   */
  public Collection<ModelCacheItem> getUsedModels()
  {
    Collection<ModelCacheItem> result = null;
    
    synchronized (m_UrlModelMap)
    {
      // A copy, so callers can iterate without holding the cache lock.
      result = new HashSet<ModelCacheItem>(m_IDModelMap.values());
    }
    
    return result;
  }
}
