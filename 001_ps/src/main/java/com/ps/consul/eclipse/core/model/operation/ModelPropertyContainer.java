/*
 * Presents a ModelOperation's pending head as a property container. Reads are served from maps of
 * editable copies by id and by name, while a separate id list fixes the order of properties. Every
 * add or remove also updates these local structures and is passed on to the operation, so it ends
 * up in the head update. CoreExceptions from the operation are logged instead of thrown.
 */
package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.pv.container.PropertyContainer;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;

public class ModelPropertyContainer extends PropertyContainer {
  /**
   * The two maps hold only properties reached through this container. The id list holds every
   * property in order, starting with those of the head.
   */
  Map<ID, Property> m_IDPropertyMap = new HashMap<ID, Property>();
  Map<String, Property> m_NamePropertyMap = new HashMap<String, Property>();
  List<ID> m_PropertyIDList = new Vector<ID>();
  ModelOperation m_Operation = null;

  public ModelPropertyContainer(ModelOperation operation) {
    // Passing operation.getHead() creates the operation's head, which alone is enough for perform
    // to send a head update.
    super(operation.getHead());
    m_Operation = operation;

    // fill properties
    List<IPVProperty> l = super.getPropertyList();
    Iterator<IPVProperty> iter = l.iterator();
    while (iter.hasNext()) {
      IPVProperty p = iter.next();
      m_PropertyIDList.add(p.getID());
    }
  }

  /**
   * adds the given Property to the corresponding
   * maps.
   *
   * @param property the Property
   */
  protected void putMaps(Property property) {
    m_IDPropertyMap.put(property.getID(), property);
    m_NamePropertyMap.put(property.getName(), property);
  }

  /**
   * remove the given Property from the corresponding
   * maps.
   *
   * @param property the Property
   */
  protected void remMaps(Property property) {
    m_IDPropertyMap.remove(property.getID());
    m_NamePropertyMap.remove(property.getName());
  }

  @Override
  public Property addProperty(IPVProperty item) {
    m_PropertyIDList.add(item.getID());

    Property p = (Property)item;
    putMaps(p);
    try {
      m_Operation.addProperty(p);
    } catch(CoreException ce) {
      Logger.log(ce);
    }    
    return p;
  }

  @Override
  public Property addProperty(IPVProperty item, IPVProperty prev) {
    // The new id is inserted right after prev. A null prev, or a prev not in the list (indexOf
    // gives -1), gives index 0, the front. Example: [A,B] with prev A gives index 1, so the list
    // becomes [A,new,B].
    int idx1;

    if (prev == null)
      idx1 = -1;
    else
      idx1 = m_PropertyIDList.indexOf(prev.getID());
    m_PropertyIDList.add(idx1 + 1, item.getID());
    
    Property p = (Property)item;
    putMaps(p);
    try {
      m_Operation.addProperty(p, (Property)prev);
    } catch(CoreException ce) {
      Logger.log(ce);
    }
    return p;
  }

  @Override
  public Property remProperty(IPVProperty item) {
    // List.remove with an ID object removes the first entry equal to that ID.
    m_PropertyIDList.remove(item.getID());

    Property p = (Property)item;
    remMaps(p);

    try {
      m_Operation.removeProperty(item);
    } catch(CoreException ce) {
      Logger.log(ce);
    }
    return p;
  }

  @Override
  public IPVProperty getPropertyWithID(ID value) {
    // On a map miss, the superclass's property is turned into the operation's editable copy and
    // cached by id and by name; an unknown id yields null.
    Property result = m_IDPropertyMap.get(value);
    if (result == null) {
      IPVProperty p = super.getPropertyWithID(value);
      result = changeProperty(p);
    }
    return result;
  }

  /**
   * change the given property using the ModelOperation
   * instance and add the changed property to the maps
   * with
   * {@link #putMaps(Property) putMaps(Property)}
   *
   * @param property the IPVProperty
   * @return the changed Property
   */
  protected Property changeProperty(IPVProperty property) {
    Property result = null;
    if (property != null) {
      try {
        result = m_Operation.changeProperty(property);
        putMaps(result);
      } catch(CoreException ce) {
        Logger.log(ce);
      }
    }
    return result;
  }

  @Override
  public IPVProperty getPropertyWithName(String value) {
    Property result = m_NamePropertyMap.get(value);
    if (result == null) {
      IPVProperty p = super.getPropertyWithName(value);
      result = changeProperty(p);
    }
    return result;
  }

  @Override
  public List<IPVProperty> getPropertyList() {
    // Builds a new list on each call in id list order, going through getPropertyWithID, so reading
    // the whole list caches copies of every property.
    List<IPVProperty> result = new Vector<IPVProperty>();
    Iterator<ID> iter = m_PropertyIDList.iterator();
    while (iter.hasNext()) {
      ID id = iter.next();
      result.add(getPropertyWithID(id));
    }
    return result;
  }

  @Override
  public IPVProperty getFirstProperty() {
    // Returns null for an empty list, otherwise the property for the first id in order.
    ID id = m_PropertyIDList.isEmpty() ? null : m_PropertyIDList.iterator().next();
    return id == null ? null : getPropertyWithID(id);
  }
}
