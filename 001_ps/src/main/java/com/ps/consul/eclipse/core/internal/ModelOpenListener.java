/*
 * Receives the server's answer to an open request for one model URL, builds a PVModel from it and
 * registers it in the model manager's cache with open count 1 and ref count 0. Partial answers
 * arriving through addSubResult create the model from the first usable node and then append its
 * elements and rest sets. Each of setResult, setSuccess and setFault releases every semaphore in
 * the shared vector and then signals. Errors are kept in m_Exception rather than thrown, and
 * synchronise rethrows them once the base class returns.
 */
package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.CoreResultListener;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.model.pv.FamilyModel;
import com.ps.consul.eclipse.core.model.pv.FeatureModel;
import com.ps.consul.eclipse.core.model.pv.PVModel;
import com.ps.consul.eclipse.core.model.pv.VariantDescriptionModel;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.object.Semaphore;
import com.ps.xml.NodeEx;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Result listener class to open models and store them in the model cache.
 * 
 */
class ModelOpenListener extends CoreResultListener
{
  private final ModelManager m_ModelManager;
  private final URL          m_Url;
  /**
   * Semaphores handed in by the caller; each one is released once per completion callback, so
   * waiters wake whether loading succeeded or failed.
   */
  private final Vector<Semaphore> m_Semas;
  private final ICoreManager m_Core;
  
  /**
   * Stays null until loadModel has cached the model; a later error overwrites m_Exception, so only
   * the last error is reported.
   */
  private       ModelCacheItem  m_Result   = null;
  private       CoreException   m_Exception = null;
  private       PVModel         m_Model     = null;
  
  /**
   * Constructor 
   * @param u URL of model to open.
   */
  public ModelOpenListener(ModelManager modelManager, URL u,Vector<Semaphore> s, ICoreManager core)
  {
    m_ModelManager = modelManager;
    m_Url        = u;
    m_Semas      = s;
    m_Core       = core;
  }

  @Override
  public void addSubResult(Node subresult)
  {
    // The first subresult without a consulmodel node of known type leaves m_Model null, so its
    // children are dropped and the next subresult tries again.
    if (m_Model == null)
    {
      m_Model = loadModelFromXML(new NodeEx(subresult));
    }
    if(m_Model != null)
    {
      NodeList nl = subresult.getChildNodes();
      for (int i = 0; i < nl.getLength(); i++)
      {
        Node n = nl.item(i);
        if(NodeEx.getName(n).equals("element"))
        {
          String klass = NodeEx.getAttribute(n, "class");
          Element e = null;
          // Only the class value ps:reference gives a reference element; any other or missing
          // value gives a plain element.
          if ("ps:reference".equals(klass))
          {
            e = m_Model.getFactory().newElementReference();}
          else
            e = m_Model.getFactory().newElement();
          e.fromXML(n);
          m_Model.addElement(e);
        }
        else if(NodeEx.getName(n).equals("restset"))
        {
          RestSet r = m_Model.getFactory().newRestSet();
          r.fromXML(n);
          m_Model.addRestSet(r);
        }                
      } 
    }
  }
  
  /**
   * 
   * @return ModelCacheItem.
   */
  public ModelCacheItem getModelCacheItem()
  {
    return m_Result;
  }
  @Override
  protected void handleResponseFault(Node fault) throws CoreException
  {
    // Reads desc and details at any depth below the stored fault, using an empty string when
    // absent; a code attribute replaces the default 256, and a non-numeric one makes parseInt
    // throw NumberFormatException.
    NodeEx   nodeDesc = new NodeEx(getFault());
    
    nodeDesc = nodeDesc.findEx("desc",NodeEx.INDEFINITE_RECURSION);
    String desc = "";
    if(nodeDesc != null)
    {
      desc = nodeDesc.getContent();
    }
    NodeEx   nodeDeta = new NodeEx(getFault());
    
    nodeDeta = nodeDeta.findEx("details",NodeEx.INDEFINITE_RECURSION);
    String deta = "";
    if(nodeDeta != null)
    {
      deta = nodeDeta.getContent();
    }
    int    code       = 256;
    if(NodeEx.hasAttribute(getFault(),"code"))
    {
      code    = Integer.parseInt(NodeEx.getAttribute(getFault(),"code"));
    }
    m_Exception = CoreManager.makeCoreException(code,MessageFormat.format(Messages.ModelManager_32, new Object[] { m_Url.toString(), desc,deta }));
  }

  public void wakeWaiters()
  {
    Iterator<Semaphore> idx = m_Semas.iterator();
    while(idx.hasNext())
    {
        Semaphore s = idx.next();
        s.release();
    }
  }

  /**
   * Both ps:ccfm and ps:typemodel produce a FamilyModel. An unknown type records error 69923 and
   * returns null, while a missing node or type attribute returns null without recording anything.
   */
  private PVModel loadModelFromXML(NodeEx result)
  {
    PVModel model = null;
    Node modelnode = result.find("consulmodel");
    if(modelnode != null&&NodeEx.hasAttribute(modelnode,"type"))
    {
      String  mtype   = NodeEx.getAttribute(modelnode,"type");
      if(mtype.equals("ps:fm")) 
      {
        model = new FeatureModel(modelnode);
      }
      else if(mtype.equals("ps:vdm")) 
      {
        model = new VariantDescriptionModel(modelnode);
      }
      else if(mtype.equals("ps:ccfm"))
      {
        model = new FamilyModel(modelnode);
      }
      else if(mtype.equals("ps:typemodel"))
      {
        model = new FamilyModel(modelnode);
      }
      else
      {
        m_Exception = CoreManager.makeCoreException(69923,Messages.ModelManager_3);
      }
    }
    return model;
  }

  @Override
  public void setResult(Node result)
  {
    // The model is loaded before the semaphores are released, so woken waiters already see
    // m_Result or m_Exception.
    setResultNoSig(result);
    if(hasSuccess())
    {
      loadModel();
    }
    wakeWaiters();
    sendSignal();
  }

  private void loadModel()
  {
    NodeEx result = new NodeEx(getResult());    
    // A model built from subresults is refreshed instead of being parsed again from the final
    // result.
    PVModel model = m_Model;
    if(model == null)
    {
      model = loadModelFromXML(result);
    }
    else
    {
      model.refresh();
    }
    if(model != null)
    {
      model.setManager(m_ModelManager);
      model.setCoreManager(m_Core);
      // Models served by any core manager other than the local one are marked unchangeable.
      if(m_Core!=ConsulCorePlugin.getDefault().getLocalCoreManager())
        model.setChangeable(false);
      try
      {
        // Only after caching succeeds is syncModel called with an empty vector; a CoreException is
        // kept as is, and any other exception is wrapped with code 256 and its message.
        m_Result    = m_ModelManager.cacheModel(m_Url,model,1,0);
        m_ModelManager.syncModel(new Vector<>());
      }
      catch(CoreException e)
      {
        m_Exception = e;
      }
      catch(Exception e)
      {
        m_Exception = CoreManager.makeCoreException(256,e.getMessage());
      }
    }
    else
    {
      // Reached when no model could be built, for example when the result has no consulmodel node.
      m_Exception = CoreManager.makeCoreException(256,MessageFormat.format(Messages.ModelManager_38, new Object[] { m_Url.toString() }));
    }
  }

  @Override
  public void setSuccess(Node success)
  {
    setSuccessNoSig(success);
    // Unlike setResult, this loads without checking hasSuccess.
    loadModel();
    wakeWaiters();
    sendSignal();
  }

  @Override
  public void setFault(Node fault)
  {
    // No model is loaded here; only the waiters are woken and the signal is sent.
    setFaultNoSig(fault);
    wakeWaiters();
    sendSignal();
  }

  @Override
  public void synchronise() throws CoreException
  {
    super.synchronise();
    if(m_Exception != null)
      throw m_Exception;
  }
}
