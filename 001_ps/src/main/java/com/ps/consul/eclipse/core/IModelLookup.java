/*
 * Looks up models related to a given model, model paths, config spaces and the variant models of a
 * config space.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.ModelInfo;
import com.ps.consul.eclipse.core.project.ConfigSpace;

import java.net.URL;
import java.util.List;

import org.eclipse.core.runtime.CoreException;

public interface IModelLookup
{

   int FEATUREMODELS = 0x0001;
   int FAMILYMODELS = 0x0002;
   int VARIANTMODELS = 0x0004;
   /**
    * restrict is a bit mask: CONSULMODELS is 0x0007, selecting all three kinds, while
    * FEATUREMODELS|VARIANTMODELS is 0x0005.
    */
   int CONSULMODELS = FEATUREMODELS | FAMILYMODELS | VARIANTMODELS;

   ModelInfo[] getRelatedModels(IPVModel model, int restrict);

   URL[] getRelatedModels(URL model, int restrict);

   String getModelPath(URL model);

   ConfigSpace getConfigSpace(IPVModel model, String name)
      throws CoreException;

   List<ModelInfo> getConfigspaceVariantModels(ConfigSpace configSpace) throws CoreException;
}
