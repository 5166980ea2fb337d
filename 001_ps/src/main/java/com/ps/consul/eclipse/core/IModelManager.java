/*
 * Opens, closes, saves, imports, exports, updates and deletes models by URL or ID. Many operations
 * come in a blocking form and in a form that reports to an IResultListener. Listeners can be
 * registered for model updates and for open or close events. The nested safe class wraps
 * closeModel so that it skips null models and models whose ID is ID.EMPTY, and logs failures
 * instead of throwing.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.model.IModelOpenCloseListener;
import com.ps.consul.eclipse.core.model.IModelUpdateListener;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.object.Logger;
import com.ps.xml.ID;

import java.net.URL;
import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;

public interface IModelManager
{
   IPVModel openModel(URL model) throws CoreException;

   IPVModel openModel(URL model, String name) throws CoreException;
   
   IPVModel openModel(ID modelId) throws CoreException;

   IPVModel openModel(ID modelId, String name) throws CoreException;

   void closeModel(IPVModel model) throws CoreException;

   void closeModel(IPVModel model, IResultListener listener) throws CoreException;

   void closeModel(IPVModel model, boolean undo) throws CoreException;

   void closeModel(IPVModel model, boolean undo, IResultListener listener) throws CoreException;

   void closeModels() throws CoreException;

   void saveModel(IPVModel model, IResultListener listener) throws CoreException;

   void saveModelAs(IPVModel model, URL modelAddr, IResultListener listener) throws CoreException;

   void createModel(URL modelAddr, String modelName, String type) throws CoreException;

   void importModel(IPVModel model, URL url, IResultListener listener) throws CoreException;

   void importModel(URL url, URL model, IResultListener listener) throws CoreException;

   IPVModel exportModel(URL model) throws CoreException;

   void deleteModel(URL model) throws CoreException;

   Node updateModel(IPVModel model, Node node) throws CoreException;

   void updateModel(IPVModel model, Node node, IResultListener listener) throws CoreException;

   Node updateModelHead(ICoreManager connection, Node update) throws CoreException;

   void updateModelHead(ICoreManager connection, Node update, IResultListener listener) throws CoreException;

   void syncModel(Collection<Node> updates);

   ModelInfo[] getModelInfos(URL location[]) throws CoreException;

   ModelInfo[] getModelInfos(URL location[], boolean loadStatusInfos) throws CoreException;

   void addUpdateListener(IModelUpdateListener listener);

   void removeUpdateListener(IModelUpdateListener listener);

   URL getModelUrl(ID modelID);

   IPVModel openReferencedModel(IPVModel source, ID to) throws CoreException;
   
   IPVModel openReferencedModel(IPVModel source, ID to, String name) throws CoreException;
   
   void addOpenCloseListener(IModelOpenCloseListener listener);
   
   void removeOpenCloseListener(IModelOpenCloseListener listener);

   class safe
   {

      public static void closeModel(IPVModel model)
      {
         // Any Exception is caught and logged, including runtime ones raised by the manager lookup
         // or the close.
         if ((model != null) && !ID.EMPTY.equals(model.getID()))
         {
            try
            {
               model.getManager().closeModel(model);
            }
            catch (Exception e)
            {
               Logger.log(e);
            }
         }
      }

      public static void closeModel(IPVModel model, boolean undo)
      {
         // Unlike the single-argument form, only CoreException is caught here; runtime exceptions
         // reach the caller.
         if ((model != null) && !ID.EMPTY.equals(model.getID()))
         {
            try
            {
               model.getManager().closeModel(model, undo);
            }
            catch (CoreException e)
            {
               Logger.log(e);
            }
         }
      }
   }
}
