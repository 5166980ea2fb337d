package com.ps.consul.eclipse.core.internal;

import com.ps.xml.ID;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Model repository.
 * Reflects the Url<->ID mapping.
 * 
 */
public class ModelRepository
{
  /**
   * Mapping model id to url.
   */
  private final HashMap<ID,URL> m_UrlMap;
  
  /**
   * Constructor. 
   */
  public ModelRepository()
  {
    m_UrlMap = new HashMap<ID,URL>();
  }
  
  /**
   * Clears model repository.
   */
  public void dispose()
  {
    synchronized (m_UrlMap)
    {
      m_UrlMap.clear();
    }
  }

  /**
   * Stores a model location.
   * 
   * @param mid  Id of model.
   * @param murl URL of model.
   */
  public void storeLocation(ID mid,URL murl)
  {
    synchronized (m_UrlMap)
    {
      // A null ID or URL is silently ignored.
      if((murl != null) && (mid != null))
      {
        // Any old entry for this ID and every ID mapped to this URL are removed first, so IDs and
        // URLs stay one to one.
        removeLocation(mid);
        removeLocation(murl);
        m_UrlMap.put(mid,murl);
      }
    }
  }
  
  /**
   * Removes a location of a model.
   * 
   * @param mid   Id Of model.
   */
  public void removeLocation(ID mid)
  {
    synchronized (m_UrlMap)
    {
      m_UrlMap.remove(mid);
    }    
  }
  
  /**
   * Removes a location of a model.
   * 
   * @param murl  URL of model.
   */
  public void removeLocation(URL murl)
  {
    synchronized (m_UrlMap)
    {
      // Each pass removes one ID that maps to this URL, until none is left.
      while(m_UrlMap.containsValue(murl))
      {
        Iterator<ID> idx = m_UrlMap.keySet().iterator();
        ID           i   = null;
      
        do
        {
          i = idx.next();
        }
        while(idx.hasNext() && !murl.equals(m_UrlMap.get(i)));
      
        m_UrlMap.remove(i);
      }
    }
  }
  
  /**
   * Gets the location of model.
   * 
   * @param mid ID of model.
   * @return URL.
   */
  public URL getLocation(ID mid)
  {
    synchronized (m_UrlMap)
    {
      return m_UrlMap.get(mid);
    }
  }
}
