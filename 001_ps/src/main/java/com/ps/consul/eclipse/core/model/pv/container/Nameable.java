/*
 * Wraps a nameable model object and forwards each call to it, covering the ID, restriction ID and
 * name as well as the identifiable calls. Getters and has-checks go through the IPVNameable
 * interface. Each setter and unset call, factory lookup, lifecycle call, container ID, fromObject
 * and fromXML first casts the wrapped object to BaseNameable, and so throws ClassCastException for
 * any other implementation. setParentContainer is the only override that does not reach the
 * wrapped object.
 */
package com.ps.consul.eclipse.core.model.pv.container;

import com.ps.consul.eclipse.core.internal.model.compatibility.container.InternalNameable;
import com.ps.consul.eclipse.core.internal.model.gen.BaseNameable;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVNameable;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Nameable container object that delegates all calls to the wrapped nameable model object.
  */
public class Nameable extends InternalNameable implements IPVNameable
{
   // wrapped object all calls are delegated to
   private IPVNameable m_Object = null;

   /**
    * Object constructor.
    */
   public Nameable(IPVNameable copy)
   {
      // m_Object is assigned after super(copy) returns, so it is null during superclass
      // construction; a null copy makes each forwarding method throw NullPointerException.
      super(copy);
      m_Object = copy;
   }

   @Override
   public ID getID()
   {
      return m_Object.getID();
   }

   @Override
   public ID setID(ID value)
   {
      return ((BaseNameable)m_Object).setID(value);
   }

   @Override
   public ID getRestrictionID()
   {
      return m_Object.getRestrictionID();
   }

   @Override
   public ID setRestrictionID(ID value)
   {
      // The setter casts to BaseNameable while the matching getter and hasRestrictionID use the
      // interface, so a wrapped object outside BaseNameable can be read but not changed.
      return ((BaseNameable)m_Object).setRestrictionID(value);
   }

   @Override
   public boolean hasRestrictionID()
   {
      return m_Object.hasRestrictionID();
   }

   @Override
   public ID unsetRestrictionID()
   {
      return ((BaseNameable)m_Object).unsetRestrictionID();
   }

   @Override
   public String getName()
   {
      return m_Object.getName();
   }

   @Override
   public String setName(String value)
   {
      return ((BaseNameable)m_Object).setName(value);
   }

   @Override
   public boolean hasName()
   {
      return m_Object.hasName();
   }

   @Override
   public String unsetName()
   {
      return ((BaseNameable)m_Object).unsetName();
   }

   @Override
   public ModelFactory getFactory()
   {
      return ((BaseNameable)m_Object).getFactory();
   }

   @Override
   public void reset()
   {
      ((BaseNameable)m_Object).reset();
   }

   @Override
   public void refresh()
   {
      ((BaseNameable)m_Object).refresh();
   }

   @Override
   public void dispose()
   {
      ((BaseNameable)m_Object).dispose();
   }

   /**
    * synchronized locks the wrapper, not the wrapped object, so it does not guard the cache
    * against calls made on the wrapped object directly.
    */
   public synchronized Map<Object, Object> getCache()
   {
      return m_Object.getCache();
   }

   @Override
   public IPVModel getModelContainer()
   {
      return m_Object.getModelContainer();
   }

   @Override
   public IPVIdentifiable getParentContainer()
   {
      return m_Object.getParentContainer();
   }

   /**
    * Does nothing with parent, so the parent stays whatever the wrapped object reports through
    * getParentContainer.
    */
   @Override
   protected void setParentContainer(IPVIdentifiable parent)
   {
   }

   @Override
   public ID getObjectContainerID()
   {
      return ((BaseNameable)m_Object).getObjectContainerID();
   }

   @Override
   public void fromObject(IPVIdentifiable object)
   {
      ((BaseNameable)m_Object).fromObject(object);
   }

   @Override
   public void toXML(Node parent)
   {
      m_Object.toXML(parent);
   }

   @Override
   public void toXMLString(StringBuffer buffer)
   {
      m_Object.toXMLString(buffer);
   }

   @Override
   public void toXMLString(StringBuffer buffer, String encoding) throws UnsupportedEncodingException
   {
      m_Object.toXMLString(buffer, encoding);
   }

   @Override
   public void toXMLStream(OutputStream stream) throws IOException
   {
      m_Object.toXMLStream(stream);
   }

   @Override
   public void toXMLStream(OutputStream stream, String encoding) throws IOException
   {
      m_Object.toXMLStream(stream, encoding);
   }

   @Override
   public void fromXML(Node parent)
   {
      ((BaseNameable)m_Object).fromXML(parent);
   }
}
