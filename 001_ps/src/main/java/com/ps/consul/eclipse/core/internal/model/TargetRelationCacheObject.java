/*
 * Indexes, per relation class, which relation IDs point at each target element part of one
 * element, and keeps that index in the element's cache under a fixed key. getObject builds the
 * index on first use but does not check whether it is stale. Callers use shouldRefresh and refresh
 * to rebuild it when the model manager's ticket changes.
 */
package com.ps.consul.eclipse.core.internal.model;

import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.internal.ModelManager;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.xml.ID;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TargetRelationCacheObject
{
  private static String IDENTIFIER = "TARGET_REF_MAPS_TO_RELATION_IDS_OBJECT"; //$NON-NLS-1$
  
  private Map<String,Map<String,Set<ID>>> m_Map = null;
  
  private String m_Ticket = null;
  
  private TargetRelationCacheObject( IPVElement element )
  {
    refresh(element);
  }
  
  public void refresh( IPVElement element )
  {
    // The ticket is stored before building, so shouldRefresh compares later tickets against the
    // one this index was built from.
    storeTicket(element);
    m_Map = new HashMap<String, Map<String,Set<ID>>>();
    List<IPVRelations> klasses = element.getRelationsList();
    for (IPVRelations klass : klasses) {
      Map<String,Set<ID>> targetRefMap = m_Map.get(klass.getKlass());
      // Only the first group of a given class is indexed; a later group with the same class name
      // finds the map present and is skipped.
      if( targetRefMap == null ) {
        targetRefMap = new HashMap<String, Set<ID>>();
        m_Map.put(klass.getKlass(),targetRefMap);
        List<IPVRelation> relations = klass.getRelationList();
        for (IPVRelation relation : relations) {
          List<IPVTarget> targets = relation.getTargetList();
          for (IPVTarget item : targets) {
              String ePart = item.getElementPart();
            Set<ID> relationIDs = targetRefMap.get(ePart);
            if( relationIDs == null ){
              relationIDs = new HashSet<ID>();
              targetRefMap.put(ePart, relationIDs);
            }
            // Example: if relations r1 and r2 of class k both target element part e, the index
            // holds k → e → {r1, r2}.
            relationIDs.add(relation.getID());
          }
        }
      }
    }
  }
  
  public boolean shouldRefresh( IPVElement element )
  {
    // A null ticket, which occurs when the element has no model container or its manager is not a
    // ModelManager, always asks for a refresh.
    if( m_Ticket != null && m_Ticket.equals( getTicket( element ) ) )
      return false;
    return true;
  }
  
  private void storeTicket(IPVElement element) {
    m_Ticket = getTicket( element );
  }
  
  private String getTicket(IPVElement element) {
    if (element.getModelContainer() != null) {
      IModelManager man = element.getModelContainer().getManager();
      if (man instanceof ModelManager) {
        return ((ModelManager)man).getTicket(element.getModelContainer().getID());
      }
    }
    return null;
  }
  
  public static String getIdentifier() {
    return IDENTIFIER;
  }
  
  public static TargetRelationCacheObject getObject( IPVElement element ) {
    Map<Object, Object> cache = element.getCache();
    TargetRelationCacheObject object = (TargetRelationCacheObject) cache.get( getIdentifier() );
    if( object == null ) {
      object = new TargetRelationCacheObject(element);
      cache.put(getIdentifier(), object);
    }
    return object;
  }
  
  public Set<ID> get( String klass , ID refID )
  {
    Set<ID> relationIDs = null;
    Map<String, Set<ID>> targetRefMap =  m_Map.get(klass);
    if( targetRefMap != null )
    {
        // The reference is reduced to its element part through its string form, matching how
        // targets were keyed in refresh; a missing key yields a new empty set.
        String ePart = TargetResolver.getElementPart(refID.toString());
      relationIDs = targetRefMap.get(ePart);
    }
    return (relationIDs == null) ? new HashSet<ID>() : relationIDs;
  }

}
