/*
 * Finds cached models that are held only by references and cannot be reached through reference
 * links from any opened model. init sorts a snapshot of the used models into opened and
 * only-referenced sets. resolve then walks depth-first from each opened model, removing every
 * reachable ID from the only-referenced set. The returned set is the internal field, so the next
 * call clears and reuses it.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.xml.ID;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Resolves cycle dependencies in models.
 *
 */
public class ReferenceCycleResolver
{
  private final Set<ID>                    m_OpenedSet;
  private final Set<ID>                    m_VisitedSet;
  private final Set<ID>                    m_OnlyReferencedSet;
  private final Map<ID,ModelCacheItem>     m_IDCacheItemMap;
  
  public ReferenceCycleResolver()
  {
    m_OpenedSet          = new HashSet<ID>();
    m_VisitedSet         = new HashSet<ID>();
    m_OnlyReferencedSet  = new HashSet<ID>();
    m_IDCacheItemMap     = new HashMap<ID,ModelCacheItem>();
  }
  
  /**
   * Resolves references.
   * 
   * @param man   ModelManager reference
   * @return set of IDs referenced only.
   */
  public Set<ID> resolve(ModelManager man)
  {
    Collection<ModelCacheItem> items = man.getUsedModels();
    
    init(items);
    
    // Opened IDs are never in the only-referenced set, so the roots need no removal.
    for(ID id : m_OpenedSet)
    {
      resolve(id);
    }
    
    return m_OnlyReferencedSet;
  }

  private void resolve(ID id)
  {
    // The visited set stops the walk at cycles. For example, if A is opened and A refers to B, B
    // to C and C back to B, then B and C are removed. A model D that is referenced only by itself
    // stays in the result.
    if(!m_VisitedSet.contains(id))
    {
      m_VisitedSet.add(id);

      ModelCacheItem item = m_IDCacheItemMap.get(id);
      
      // Referenced IDs that are not in the cache have no item and end the walk there.
      if(item != null)
      {
        for(ID refid : item.getModelReferences())
        {
          resolveReference(refid);
        }
      }
    }
  }
  
  private void resolveReference(ID id)
  {
    if(!m_VisitedSet.contains(id))
    {
      m_VisitedSet.add(id);
      m_OnlyReferencedSet.remove(id);

      ModelCacheItem item = m_IDCacheItemMap.get(id);
      
      if(item != null)
      {
        for(ID refid : item.getModelReferences())
        {
          resolveReference(refid);
        }
      }
    }
  }
  
  private void init(Collection<ModelCacheItem> items)
  {
    m_IDCacheItemMap.clear();
    m_OpenedSet.clear();
    m_OnlyReferencedSet.clear();
    m_VisitedSet.clear();

    for(ModelCacheItem item : items)
    {
      ID id = item.getModel().getID();
      
      m_IDCacheItemMap.put(id,item);
      // A model with open count 0 and ref count 0 joins neither set.
      if(item.getOpenCount()>0)
      {
        m_OpenedSet.add(id);
      }
      else
      {
        if(item.getRefCount()>0)
        {
          m_OnlyReferencedSet.add(id);
        }
      }
    }
    
  }
}
