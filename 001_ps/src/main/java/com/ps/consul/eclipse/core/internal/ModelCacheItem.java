package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.xml.ID;

import java.net.URL;
import java.util.Collection;
import java.util.HashSet;

/**
 * One cached model with its open and reference counts. The counts and the reference set are
 * guarded by this item's lock; URL and model are not.
 */
public class ModelCacheItem
{
  /**
   * URL of model.
   */
  private URL         m_Url;
  /**
   * IPVModel cached.
   */
  private IPVModel    m_Model;
  /**
   * Open count of model.
   */
  private int         m_OpenCount;
  /**
   * Ref count of model.
   */
  private int         m_RefCount;
  
  /**
   * Set of referenced ids in model.
   */
  private final HashSet<ID> m_ModelRefs;
  
  /**
   * Constructor.
   * 
   * @param model PVModel.
   * @param url   URL of model.
   * @param open  Open count.
   * @param ref   Ref count.
   */
  public ModelCacheItem(IPVModel model,URL url,int open,int ref)
  {
    m_Url       = url;
    m_Model     = model;
    m_OpenCount = open;
    m_RefCount  = ref;
    m_ModelRefs = new HashSet<ID>();
  }

  /**
   * Opened this model.
   */
  synchronized public void opened()
  {
    m_OpenCount++;
  }
  /**
   * Closed this model.
   */
  synchronized public void closed()
  {
    m_OpenCount--;
  }
  
  /**
   * Referenced this model.
   */
  synchronized public void referenced()
  {
    m_RefCount++;
  }
  
  /**
   * Dereferenced this model.
   */
  synchronized public void dereferenced()
  {
    m_RefCount--;
  }
  
  /**
   * Returns the total use count.
   * 
   * @return use count.
   */
  synchronized public int getUseCount()
  {
    // The sum of both counts. For example, 2 opens and 1 reference give 3.
    return m_OpenCount+m_RefCount;
  }
  
  /**
   * Returns the open count.
   * 
   * @return open count.
   */
  synchronized public int getOpenCount()
  {
    return m_OpenCount;
  }
  
  /**
   * Returns the ref count.
   * 
   * @return ref count.
   */
  synchronized public int getRefCount()
  {
    return m_RefCount;
  }
  
  /**
   * Return the model.
   * 
   * @return model.
   */
  public IPVModel getModel()
  {
    return m_Model;
  }
  
  /**
   * Return the URL.
   * 
   * @return URL.
   */
  public URL getUrl()
  {
    return m_Url;
  }
  
  /**
   * Clears URL and model.
   */
  public void clear()
  {
    // After this, getModel() and getUrl() return null; ModelCache.removeModel relies on reading
    // them before it calls this.
    m_Model = null;
    m_Url   = null;
  }

  /**
   * Adds a reference to a model identified by mid.
   * 
   * @param mid ID of model.
   */
  synchronized public void addModelReference(ID mid)
  {
    m_ModelRefs.add(mid);
  }
  
  /**
   * Removes a reference to a model identified by mid.
   * 
   * @param mid ID of model.
   */
  synchronized public void removeModelReference(ID mid)
  {
    m_ModelRefs.remove(mid);
  }
  
  /**
   * Tests whether there is a reference to mid.
   * 
   * @param mid   ID of model.
   * @return true if has reference, false otherwise.
   */
  synchronized public boolean hasModelReference(ID mid)
  {
    return m_ModelRefs.contains(mid);
  }
  
  /**
   * Return set of referenced ID's.
   * 
   * @return Collection<ID>.
   */
  synchronized public Collection<ID> getModelReferences()
  {
    // A copy, so callers may iterate while references are added or removed.
    return new HashSet<ID>(m_ModelRefs);
  }
}
