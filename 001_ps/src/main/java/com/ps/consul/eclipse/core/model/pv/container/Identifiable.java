/*
 * Wraps an identifiable model object and forwards each call to it. Queries such as the ID, cache,
 * containers and XML output go through the IPVIdentifiable interface. setID, factory lookup,
 * reset, refresh, dispose, container ID, fromObject and fromXML first cast the wrapped object to
 * BaseIdentifiable, so those calls throw ClassCastException for any other implementation.
 * setParentContainer is the only override that does not reach the wrapped object.
 */
package com.ps.consul.eclipse.core.model.pv.container;

import com.ps.consul.eclipse.core.internal.model.compatibility.container.InternalIdentifiable;
import com.ps.consul.eclipse.core.internal.model.gen.BaseIdentifiable;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * Identifiable container object that delegates all calls to the wrapped identifiable model object.
  */
public class Identifiable extends InternalIdentifiable implements IPVIdentifiable
{
   // wrapped object all calls are delegated to
   private IPVIdentifiable m_Object = null;

   /**
    * Object constructor.
    */
   public Identifiable(IPVIdentifiable copy)
   {
      // m_Object is set only after super(copy) returns, so it is still null while the superclass
      // constructor runs.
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
      // setID changes the wrapped object's ID, which getID then reports, since both calls go to
      // the same object.
      return ((BaseIdentifiable)m_Object).setID(value);
   }

   @Override
   public ModelFactory getFactory()
   {
      return ((BaseIdentifiable)m_Object).getFactory();
   }

   @Override
   public void reset()
   {
      ((BaseIdentifiable)m_Object).reset();
   }

   @Override
   public void refresh()
   {
      ((BaseIdentifiable)m_Object).refresh();
   }

   @Override
   public void dispose()
   {
      ((BaseIdentifiable)m_Object).dispose();
   }

   /**
    * synchronized locks this wrapper only, not the wrapped object or its cache.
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
    * Does nothing with parent; getParentContainer keeps returning the wrapped object's parent.
    */
   @Override
   protected void setParentContainer(IPVIdentifiable parent)
   {
   }

   @Override
   public ID getObjectContainerID()
   {
      return ((BaseIdentifiable)m_Object).getObjectContainerID();
   }

   @Override
   public void fromObject(IPVIdentifiable object)
   {
      ((BaseIdentifiable)m_Object).fromObject(object);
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
      ((BaseIdentifiable)m_Object).fromXML(parent);
   }
}
