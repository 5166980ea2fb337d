/*
 * Rewrites each apostrophe-quoted target in restriction text by replacing its model and element
 * IDs through the given ID-to-ID map.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.xml.ID;

import java.util.Map;

public class RestrictionMapper
{
  Map<ID,ID> m_Mapping = null;
  
  public RestrictionMapper(Map<ID,ID> mapping)
  {
    m_Mapping   = mapping;
  }
  
  public String replace(String value)
  {
    // Odd-indexed parts lie between apostrophes: x('T') splits into [x(, T, )], and only T is
    // mapped.
    String[]      items = value.split("'");
    StringBuffer  newText = new StringBuffer();
    for(int i = 0; i < items.length; i++)
    {
      if ((i%2) == 0)
        newText.append(items[i]);
      else
        newText.append("'"+mapTarget(items[i])+"'");
    }
        
    // Empty input gives an empty buffer, so the original value is returned.
    String result = newText.length() > 0 ? newText.toString() : value;
    return result;
  }

  private String mapTarget(String target)
  {
    String mid = TargetResolver.getModelPart(target);
    String eid = TargetResolver.getElementPart(target);
    
    // A model part of . is kept. Every other ID must be present in the mapping, because get
    // returning null makes toString throw.
    String nmid = ".".equals(mid)?mid:m_Mapping.get(new ID(mid)).toString();
    String neid = m_Mapping.get(new ID(eid)).toString();

    return TargetResolver.createTarget(nmid,neid);
  }
}
