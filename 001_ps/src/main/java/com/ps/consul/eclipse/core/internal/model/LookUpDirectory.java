/*
 * Flattens the relations of a lookup element into arrays of target strings. The methods differ
 * only in which relations they read: those of one class filtered by type via ModelLogic, all
 * relations of one class, or every relation in every relation group. Each walks relations, then
 * their targets, in list order and copies getTarget() into a growing list. Duplicates are kept,
 * and an element with no matching relations yields a zero-length array, never null.
 */
package com.ps.consul.eclipse.core.internal.model;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVTarget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LookUpDirectory {
  /**
   * Choosing relations by class and type is left to ModelLogic; this method only copies the
   * targets of the relations it returns.
   */
  public static String[] getEntriesByType(IPVElement lookup,String klass,String type)
  {
    // The targets of all matching relations are collected, in order.
    List<String> res = new ArrayList<String>();
    List<IPVRelation> relations = ModelLogic.getRelationsOfKlassWithType(lookup, klass, type);
    Iterator<IPVRelation> relationIterator = relations.iterator();
    while(relationIterator.hasNext())
    {
      IPVRelation relation = relationIterator.next();
      List<IPVTarget> targets = relation.getTargetList();
      Iterator<IPVTarget> targetIterator = targets.iterator();
      while(targetIterator.hasNext()) {
        IPVTarget target = targetIterator.next();
        res.add(target.getTarget());
      }
    }
    return res.toArray(new String[res.size()]);
  }
  
  public static String[] getEntriesByClass(IPVElement lookup, String klass)
  {
    List<String> tmp = new ArrayList<String>();
    // Same walk as getEntriesByType, but every relation of the class is taken without a type
    // filter.
    List<IPVRelation> relations = lookup.getRelationListOfKlass(klass);
    Iterator<IPVRelation> relationIterator = relations.iterator();
    while(relationIterator.hasNext())
    {
      IPVRelation relation = relationIterator.next();
      List<IPVTarget> targets = relation.getTargetList();
      Iterator<IPVTarget> targetIterator = targets.iterator();
      while(targetIterator.hasNext()) {
        IPVTarget target = targetIterator.next();
        tmp.add(target.getTarget());
      }
    }
    return tmp.toArray(new String[tmp.size()]);
  }
  
  public static String[] getEntries(IPVElement lookup)
  {
    List<String> tmp = new ArrayList<String>();
    // The outer loop runs over relation groups, so targets of all classes come out group by group,
    // in the element's list order.
    List<IPVRelations>relationsList = lookup.getRelationsList();
    Iterator<IPVRelations> relationsIterator = relationsList.iterator();
    while(relationsIterator.hasNext())
    {
      IPVRelations rels = relationsIterator.next();
      List<IPVRelation> relations = rels.getRelationList();
      Iterator<IPVRelation> relationIterator = relations.iterator();
      while(relationIterator.hasNext())
      {
        IPVRelation relation = relationIterator.next();
        List<IPVTarget> targets = relation.getTargetList();
        Iterator<IPVTarget> targetIterator = targets.iterator();
        while(targetIterator.hasNext()) {
          IPVTarget target = targetIterator.next();
          tmp.add(target.getTarget());
        }
      }
    }
    return tmp.toArray(new String[tmp.size()]);
  }
}
