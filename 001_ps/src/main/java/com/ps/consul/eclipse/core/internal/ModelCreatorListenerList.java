package com.ps.consul.eclipse.core.internal;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ICoreManager;
import com.ps.consul.eclipse.core.ListenerList;
import com.ps.consul.eclipse.core.model.IModelCreateListener;
import com.ps.consul.eclipse.core.model.pv.data.ConsulModel;
import com.ps.object.Logger;

import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ModelCreatorListenerList
{
  /**
   * A simple id looked up in this bundle's namespace.
   */
  private static final String EXT_POINT_ID = "ModelCreateListener"; //$NON-NLS-1$
  
  private ListenerList<IModelCreateListener> m_Listeners = null;
  
  private static ModelCreatorListenerList m_Instance = null;
  
  /**
   * Constructor.
   */
  protected ModelCreatorListenerList()
  {
    m_Listeners = new ListenerList<IModelCreateListener>();
    readExtensions();
  }
  
  /**
   * Tries to read all registered configuration elements for
   * this extension point.
   */
  private void readExtensions()
  {
    String                pid    = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
    IExtensionRegistry    reg    = Platform.getExtensionRegistry();
    
    // With no such extension point, exts stays null and the list starts empty.
    IExtensionPoint       extPoint = reg.getExtensionPoint(pid,EXT_POINT_ID);
    IExtension[]          exts     = extPoint !=null?extPoint.getExtensions():null;
    IConfigurationElement []cfgs     = null;
    
    for(int i=0;(exts !=null)&&(i<exts.length);i++)
    {
      cfgs     = exts[i].getConfigurationElements();
      for(int j=0;(cfgs != null)&&(j<cfgs.length);j++)
      {
        try
        {
          // A configuration element whose class cannot be created is skipped. An object that is
          // not an IModelCreateListener is ignored.
          Object obj = cfgs[j].createExecutableExtension("class"); //$NON-NLS-1$
          if( obj instanceof IModelCreateListener )
          {
            addCreateListener((IModelCreateListener)obj);
          }
        }
        catch (CoreException e)
        {
          Logger.log(e);
        }
      }
    }
  }
  /**
   * Returns singleton instance.
   * 
   * @return ModelCreatorListenerList.
   */
  synchronized public static ModelCreatorListenerList getInstance()
  {
    // Lazily created under the class lock, so the extensions are read only once.
    if(m_Instance == null)
      m_Instance = new ModelCreatorListenerList();
    
    return m_Instance;
  }
  
  /**
   * Adds a model create listener.
   * @param listener   Listener to add.
   */
  private void addCreateListener(IModelCreateListener listener)
  {
    m_Listeners.add(listener);
  }
  /**
   * Removes a model create listener.
   * @param listener   Listener to remove.
   */
  private void removeCreateListener(IModelCreateListener listener)
  {
    m_Listeners.remove(listener);
  }
  /**
   * Fire creating a model event.
   *  
   * @param core  CoreManager reference.
   * @param model Model (partially).
   * @param url   Url of importing model.
   */
  public void fireCreatingModel(ICoreManager core,ConsulModel model,URL url)
  {
    for(IModelCreateListener listener : m_Listeners.getListenerList())
    {
      try
      {
        listener.creatingModel(core,model,url);
      }
      catch(Exception e)
      {
        // A listener that throws is dropped, so it gets no later events. The remaining listeners
        // are still notified.
        removeCreateListener(listener);
        Logger.log(e);
      }
    }
  }
  
  /**
   * Fire importing a model event to all listeners.
   * 
   * @param core  CoreManager reference.
   * @param model Model (partially).
   * @param url   Url of importing model.
   */
  public void fireImportingModel(ICoreManager core,ConsulModel model,URL url)
  {
    for(IModelCreateListener listener : m_Listeners.getListenerList())
    {
      try
      {
        listener.importingModel(core,model,url);
      }
      catch(Exception e)
      {
        // Same rule as in fireCreatingModel: a failing listener is removed and logged.
        removeCreateListener(listener);
        Logger.log(e);
      }
    }
  }
}
