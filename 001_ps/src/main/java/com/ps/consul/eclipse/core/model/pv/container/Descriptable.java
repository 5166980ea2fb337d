/*
 * Wraps a descriptable model object and forwards each call to it, so the wrapper can be used
 * wherever an IPVDescriptable is expected. Reads of the description list, cache, containers, ID,
 * adapter and XML output go straight through the interface. Description edits, lifecycle calls,
 * factory lookup, container ID, fromObject and fromXML are reached through casts to the concrete
 * types: the wrapped object is tested against ConsulModel, Restriction, Element, Relation,
 * Property and Calculate in that order, and the first match is called. A wrapped object of none of
 * these types turns those calls into no-ops or null results, except getFactory, which falls back
 * to the shared ModelFactory instance.
 */
package com.ps.consul.eclipse.core.model.pv.container;

import com.ps.consul.eclipse.core.internal.model.compatibility.container.InternalDescriptable;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVDescriptable;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.pv.data.Calculate;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.Relation;
import com.ps.consul.eclipse.core.model.pv.data.Restriction;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Descriptable container object that delegates all calls to the wrapped descriptable model object.
 * Calls not available on the interface are dispatched by the concrete type of the wrapped object.
  */
public class Descriptable extends InternalDescriptable implements IPVDescriptable
{
   // wrapped object all calls are delegated to
   private IPVDescriptable m_Object = null;

   /**
    * Object constructor.
    */
   public Descriptable(IPVDescriptable copy)
   {
      // The wrapped object is handed to the superclass as well; m_Object is assigned only after
      // super(copy) returns, so any override below that is reached during superclass construction
      // would see it as null.
      super(copy);
      // A null copy is stored as is: the interface-forwarding methods would then throw
      // NullPointerException, while the type-dispatching ones fall through to their default branch
      // because instanceof is false for null.
      m_Object = copy;
   }

   /**
    * Passes both the new and the previous description to the wrapped object's own refreshDesc;
    * when the wrapped object matches none of the six types, nothing happens.
    */
   public void refreshDesc(IPVDesc item, IPVDesc old)
   {
      // Branches are tested top to bottom and only the first match runs, so the order matters only
      // if one of these types extends another.
      if (m_Object instanceof ConsulModel)
         ((ConsulModel)m_Object).refreshDesc(item, old);
      else if (m_Object instanceof Restriction)
         ((Restriction)m_Object).refreshDesc(item, old);
      else if (m_Object instanceof Element)
         ((Element)m_Object).refreshDesc(item, old);
      else if (m_Object instanceof Relation)
         ((Relation)m_Object).refreshDesc(item, old);
      else if (m_Object instanceof Property)
         ((Property)m_Object).refreshDesc(item, old);
      else if (m_Object instanceof Calculate)
         ((Calculate)m_Object).refreshDesc(item, old);
   }

   
   /**
    * Returns the Desc produced by the wrapped object's addDesc, or null for an unmatched type, so
    * a null result can mean either that no branch matched or that the wrapped add itself returned
    * null.
    */
   public Desc addDesc(IPVDesc item)
   {
      if (m_Object instanceof ConsulModel)
         return ((ConsulModel)m_Object).addDesc(item);
      
      else if (m_Object instanceof Restriction)
         return ((Restriction)m_Object).addDesc(item);
      
      else if (m_Object instanceof Element)
         return ((Element)m_Object).addDesc(item);
      
      else if (m_Object instanceof Relation)
         return ((Relation)m_Object).addDesc(item);
      
      else if (m_Object instanceof Property)
         return ((Property)m_Object).addDesc(item);
      
      else if (m_Object instanceof Calculate)
         return ((Calculate)m_Object).addDesc(item);

      else return null;
   }

   /**
    * Same dispatch as the one-argument addDesc, with prev forwarded unchanged to the wrapped
    * object.
    */
   public Desc addDesc(IPVDesc item, IPVDesc prev)
   {
      if (m_Object instanceof ConsulModel)
         return ((ConsulModel)m_Object).addDesc(item, prev);
      
      else if (m_Object instanceof Restriction)
         return ((Restriction)m_Object).addDesc(item, prev);
      
      else if (m_Object instanceof Element)
         return ((Element)m_Object).addDesc(item, prev);
      
      else if (m_Object instanceof Relation)
         return ((Relation)m_Object).addDesc(item, prev);
      
      else if (m_Object instanceof Property)
         return ((Property)m_Object).addDesc(item, prev);
      
      else if (m_Object instanceof Calculate)
         return ((Calculate)m_Object).addDesc(item, prev);

      else return null;
   }

   /**
    * Forwards item and prev; there is no result, so an unmatched wrapped type is silently ignored.
    */
   public void moveDesc(IPVDesc item, IPVDesc prev)
   {
      if (m_Object instanceof ConsulModel)
         ((ConsulModel)m_Object).moveDesc(item, prev);
      
      else if (m_Object instanceof Restriction)
         ((Restriction)m_Object).moveDesc(item, prev);
      
      else if (m_Object instanceof Element)
         ((Element)m_Object).moveDesc(item, prev);
      
      else if (m_Object instanceof Relation)
         ((Relation)m_Object).moveDesc(item, prev);
      
      else if (m_Object instanceof Property)
         ((Property)m_Object).moveDesc(item, prev);
      
      else if (m_Object instanceof Calculate)
         ((Calculate)m_Object).moveDesc(item, prev);
   }

   /**
    * Forwards only the item to the wrapped object's moveupDesc; an unmatched type does nothing.
    */
   public void moveupDesc(IPVDesc item)
   {
      if (m_Object instanceof ConsulModel)
         ((ConsulModel)m_Object).moveupDesc(item);
      
      else if (m_Object instanceof Restriction)
         ((Restriction)m_Object).moveupDesc(item);
      
      else if (m_Object instanceof Element)
         ((Element)m_Object).moveupDesc(item);
      
      else if (m_Object instanceof Relation)
         ((Relation)m_Object).moveupDesc(item);
      
      else if (m_Object instanceof Property)
         ((Property)m_Object).moveupDesc(item);
      
      else if (m_Object instanceof Calculate)
         ((Calculate)m_Object).moveupDesc(item);
   }

   /**
    * Returns whatever the wrapped object's remDesc returns, and null for an unmatched type.
    */
   public Desc remDesc(IPVDesc item)
   {
      if (m_Object instanceof ConsulModel)
         return ((ConsulModel)m_Object).remDesc(item);
      
      else if (m_Object instanceof Restriction)
         return ((Restriction)m_Object).remDesc(item);
      
      else if (m_Object instanceof Element)
         return ((Element)m_Object).remDesc(item);
      
      else if (m_Object instanceof Relation)
         return ((Relation)m_Object).remDesc(item);
      
      else if (m_Object instanceof Property)
         return ((Property)m_Object).remDesc(item);
      
      else if (m_Object instanceof Calculate)
         return ((Calculate)m_Object).remDesc(item);

      else return null;
   }

   /**
    * The description-list queries from here on call the wrapped object directly through the
    * interface, so they work for any IPVDescriptable and not just the six dispatched types.
    */
   public boolean hasDescList()
   {
      return m_Object.hasDescList();
   }

   public List<IPVDesc> getDescList()
   {
      return m_Object.getDescList();
   }

   public boolean hasDescWithID(ID value)
   {
      return m_Object.hasDescWithID(value);
   }

   public IPVDesc getDescWithID(ID value)
   {
      return m_Object.getDescWithID(value);
   }

   public IPVDesc getFirstDesc()
   {
      return m_Object.getFirstDesc();
   }

   /**
    * Unlike the other dispatching methods, an unmatched type does not yield null here;
    * ModelFactory.getInstance() is returned instead.
    */
   public ModelFactory getFactory()
   {
      if (m_Object instanceof ConsulModel)
         return ((ConsulModel)m_Object).getFactory();
      
      else if (m_Object instanceof Restriction)
         return ((Restriction)m_Object).getFactory();
      
      else if (m_Object instanceof Element)
         return ((Element)m_Object).getFactory();
      
      else if (m_Object instanceof Relation)
         return ((Relation)m_Object).getFactory();
      
      else if (m_Object instanceof Property)
         return ((Property)m_Object).getFactory();
      
      else if (m_Object instanceof Calculate)
         return ((Calculate)m_Object).getFactory();

      else return ModelFactory.getInstance();
   }

   /**
    * reset, refresh and dispose act on the wrapped object only; these overrides touch nothing in
    * the wrapper or its superclass.
    */
   public void reset()
   {
      if (m_Object instanceof ConsulModel)
         ((ConsulModel)m_Object).reset();
      
      else if (m_Object instanceof Restriction)
         ((Restriction)m_Object).reset();
      
      else if (m_Object instanceof Element)
         ((Element)m_Object).reset();
      
      else if (m_Object instanceof Relation)
         ((Relation)m_Object).reset();
      
      else if (m_Object instanceof Property)
         ((Property)m_Object).reset();
      
      else if (m_Object instanceof Calculate)
         ((Calculate)m_Object).reset();
   }

   public void refresh()
   {
      if (m_Object instanceof ConsulModel)
         ((ConsulModel)m_Object).refresh();
      
      else if (m_Object instanceof Restriction)
         ((Restriction)m_Object).refresh();
      
      else if (m_Object instanceof Element)
         ((Element)m_Object).refresh();
      
      else if (m_Object instanceof Relation)
         ((Relation)m_Object).refresh();
      
      else if (m_Object instanceof Property)
         ((Property)m_Object).refresh();
      
      else if (m_Object instanceof Calculate)
         ((Calculate)m_Object).refresh();
   }

   /**
    * The wrapper keeps its reference after dispose, so later calls on the wrapper still reach the
    * disposed object.
    */
   public void dispose()
   {
      if (m_Object instanceof ConsulModel)
         ((ConsulModel)m_Object).dispose();
      
      else if (m_Object instanceof Restriction)
         ((Restriction)m_Object).dispose();
      
      else if (m_Object instanceof Element)
         ((Element)m_Object).dispose();
      
      else if (m_Object instanceof Relation)
         ((Relation)m_Object).dispose();
      
      else if (m_Object instanceof Property)
         ((Property)m_Object).dispose();
      
      else if (m_Object instanceof Calculate)
         ((Calculate)m_Object).dispose();
   }

   /**
    * synchronized locks this wrapper, not the wrapped object, so two wrappers around one object do
    * not exclude each other; the map is whatever the wrapped object returns.
    */
   public synchronized Map<Object, Object> getCache()
   {
      return m_Object.getCache();
   }

   /**
    * Container lookups read from the wrapped object, so the wrapper reports the wrapped object's
    * model and parent.
    */
   public IPVModel getModelContainer()
   {
      return m_Object.getModelContainer();
   }

   public IPVIdentifiable getParentContainer()
   {
      return m_Object.getParentContainer();
   }

   /**
    * Does nothing with parent, so getParentContainer keeps reporting the wrapped object's parent.
    */
   protected void setParentContainer(IPVIdentifiable parent)
   {
   }

   /**
    * Returns the wrapped object's container ID for the six dispatched types and null for any
    * other.
    */
   public ID getObjectContainerID()
   {
      if (m_Object instanceof ConsulModel)
         return ((ConsulModel)m_Object).getObjectContainerID();
      
      else if (m_Object instanceof Restriction)
         return ((Restriction)m_Object).getObjectContainerID();
      
      else if (m_Object instanceof Element)
         return ((Element)m_Object).getObjectContainerID();
      
      else if (m_Object instanceof Relation)
         return ((Relation)m_Object).getObjectContainerID();
      
      else if (m_Object instanceof Property)
         return ((Property)m_Object).getObjectContainerID();
      
      else if (m_Object instanceof Calculate)
         return ((Calculate)m_Object).getObjectContainerID();

      else return null;
   }

   /**
    * Hands object to the wrapped object's fromObject, not to the wrapper's superclass; an
    * unmatched wrapped type leaves everything unchanged.
    */
   public void fromObject(IPVIdentifiable object)
   {
      if (m_Object instanceof ConsulModel)
         ((ConsulModel)m_Object).fromObject(object);
      
      else if (m_Object instanceof Restriction)
         ((Restriction)m_Object).fromObject(object);
      
      else if (m_Object instanceof Element)
         ((Element)m_Object).fromObject(object);
      
      else if (m_Object instanceof Relation)
         ((Relation)m_Object).fromObject(object);
      
      else if (m_Object instanceof Property)
         ((Property)m_Object).fromObject(object);
      
      else if (m_Object instanceof Calculate)
         ((Calculate)m_Object).fromObject(object);
   }

   /**
    * The five XML writers all forward through the interface, so the output is exactly what the
    * wrapped object writes; the encoding variants pass the encoding name through and propagate the
    * exceptions the wrapped object throws.
    */
   public void toXML(Node parent)
   {
      m_Object.toXML(parent);
   }

   public void toXMLString(StringBuffer buffer)
   {
      m_Object.toXMLString(buffer);
   }

   public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException
   {
      m_Object.toXMLString(buffer, encoding);
   }

   public void toXMLStream(OutputStream stream) throws IOException
   {
      m_Object.toXMLStream(stream);
   }

   public void toXMLStream(OutputStream stream, String encoding) throws IOException
   {
      m_Object.toXMLStream(stream, encoding);
   }

   /**
    * Reading XML, unlike writing it, goes through the type dispatch, so an unmatched wrapped type
    * reads nothing.
    */
   public void fromXML(Node parent)
   {
      if (m_Object instanceof ConsulModel)
         ((ConsulModel)m_Object).fromXML(parent);
      
      else if (m_Object instanceof Restriction)
         ((Restriction)m_Object).fromXML(parent);
      
      else if (m_Object instanceof Element)
         ((Element)m_Object).fromXML(parent);
      
      else if (m_Object instanceof Relation)
         ((Relation)m_Object).fromXML(parent);
      
      else if (m_Object instanceof Property)
         ((Property)m_Object).fromXML(parent);
      
      else if (m_Object instanceof Calculate)
         ((Calculate)m_Object).fromXML(parent);
   }

   /**
    * Adapter lookups are answered by the wrapped object alone.
    */
   public Object getAdapter(Class adapter)
   {
      return m_Object.getAdapter(adapter);
   }

   /**
    * A wrapper and the object it wraps report the same ID.
    */
   public ID getID()
   {
      return m_Object.getID();
   }
}
