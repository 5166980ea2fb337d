/*
 * Caches, per model, where that model's type model comes from, and loads the type model from
 * either a referenced model or a stream. getObject stores one instance in the model's cache under
 * a fixed key. setTypeModelURLProvider must be called before load, because without a provider load
 * returns null. When loading from a referenced model, load attaches a listener that discards the
 * type model once that model leaves the changing state.
 */
package com.ps.consul.eclipse.core.internal.model;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.IModelManager;
import com.ps.consul.eclipse.core.model.IModelStateListener;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.typemodel.TypeModel;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class TypeModelCacheObject {
  
  private static String IDENTIFIER = "TYPEMODEL_JAVA_FILE_OBJECT"; //$NON-NLS-1$
  
  private ITypeModelURLProvider m_URLProvider = null;
  
  private TypeModelCacheObject() {
    super();
  }
  
  
  private class ModelStateListener implements IModelStateListener {
    private TypeModel m_TypeModel = null;
    
    public ModelStateListener( TypeModel tm ) {
      m_TypeModel = tm;
    }

    /**
     * The FINALIZING check comes first, so finalizing only drops the listener without discarding.
     * Leaving CHANGING for any other state discards the type model and removes the listener.
     */
    public void stateChanged(IPVModel model, int oldState, int newState) {
      
      if( newState == IPVModel.FINALIZING ) {
        model.removeStateListener(this);
      } else if( oldState == IPVModel.CHANGING ) {
        m_TypeModel.discard();
        model.removeStateListener(this);
      }
      
    }
    
  }
  
  public static String getIdentifier() {
    return IDENTIFIER;
  }
  
  public static TypeModelCacheObject getObject( IPVModel model ) {
    Map<Object, Object> cache = model.getCache();
    TypeModelCacheObject object = (TypeModelCacheObject) cache.get( getIdentifier() );
    if( object == null ) {
      object = new TypeModelCacheObject();
      cache.put( getIdentifier() , object);
    }
    return object;
  }

  public void setTypeModelURLProvider ( ITypeModelURLProvider provider ) {
    m_URLProvider = provider;
  }
  
  public URL getTypeModelURL() {
    return (m_URLProvider != null) ? m_URLProvider.getTypeModelURL() : null;
  }
  
  public TypeModel load( ID modelid, TypeModel parent ) {
    TypeModel result = null;
    TypeModel model = new TypeModel();
    model.setParentTypeModel(parent);
    URL typeModelURL = getTypeModelURL();
    if( typeModelURL != null ) {
      // File URLs ending with the first type model extension, and every pvrm URL, are read as
      // models; any other URL, such as an http one, is parsed as a stream.
      if( (typeModelURL.getProtocol().equals("file") && typeModelURL.toString().endsWith(ModelConstants.TYPE_MODEL_EXTENSION[0])) || typeModelURL.getProtocol().equals("pvrm" ) ) { //$NON-NLS-1$ //$NON-NLS-2$
        loadFromConsulModel(modelid,model,typeModelURL);
      } else {
        loadFromUml(model,typeModelURL);
      }
      // A type model that reports itself invalid after loading is dropped, so callers get null
      // both when there is no URL and when loading fails.
      if( model.isValid() ) {
        result = model;
      }
    }
    return result;
  }

  /**
   * @param model
   * @param url
   */
  protected void loadFromUml(TypeModel model, URL url) {
    try (InputStream in = url.openStream()) {
      model.load(in);
    } catch (IOException e) {
      Logger.log(e);
    }
  }


  /**
   * @param modelid
   * @param typemodel
   * @param url
   */
  protected void loadFromConsulModel(ID modelid, TypeModel typemodel, URL url) {
   
    IPVModel model = null;
    IModelManager mman = ConsulCorePlugin.getDefault().getModelManager();
    try {
      model = mman.openModel(modelid);
      ModelInfo[] modelInfos = mman.getModelInfos(new URL[]{url},false);
      // Only the first ModelInfo for the URL is used. The model opened by modelid is closed in the
      // finally block whether or not loading succeeded.
      IPVModel referencedModel = mman.openReferencedModel(model,modelInfos[0].getID());
      typemodel.load(referencedModel);
      referencedModel.addStateListener(new ModelStateListener(typemodel));
    } catch (Exception e) {
      Logger.log(e);
    } finally {
      IModelManager.safe.closeModel(model);
    }
  }
}
