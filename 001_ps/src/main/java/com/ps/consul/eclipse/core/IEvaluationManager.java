/*
 * Evaluates variant models against config spaces or environments, one model at a time or as arrays
 * with per-model settings, and reports the outcome through an IResultListener. It also keeps
 * evaluation listeners and the last result for each model. Named properties are read or written
 * through a given core manager.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.consul.eclipse.core.evaluate.EvaluateSettings;
import com.ps.consul.eclipse.core.evaluate.IModelEvaluateListener;
import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IPVVariantModel;
import com.ps.consul.eclipse.core.project.ConfigSpace;

import org.eclipse.core.runtime.CoreException;

public interface IEvaluationManager
{
   void evaluate(IPVVariantModel model, ConfigSpace config, EvaluateSettings settings,
         IResultListener listener) throws CoreException;

   void evaluate(IPVVariantModel[] models, ConfigSpace config, EvaluateSettings settings,
         IResultListener listener) throws CoreException;

   void evaluate(IPVVariantModel[] models, ConfigSpace[] configs, EvaluateSettings[] settings,
         IResultListener listener) throws CoreException;

   void evaluate(IPVVariantModel model, Environment env, EvaluateSettings settings,
         IResultListener listener) throws CoreException;

   void evaluate(IPVVariantModel[] models, Environment[] envs, EvaluateSettings[] settings,
         IResultListener listener) throws CoreException;

   void addEvaluationListener(IPVVariantModel model, IModelEvaluateListener listener);

   void removeEvaluationListener(IPVVariantModel model, IModelEvaluateListener listener);

   IVariantResult getLastResult(IPVVariantModel model);

   /**
    * Names and values are paired by index across the two arrays.
    */
   String[] setProperties(ICoreManager manager, String names[], String values[])
      throws CoreException;

   String[] getProperties(ICoreManager manager, String names[])
      throws CoreException;

   boolean isEvaluationAvailable(ICoreManager manager);
}
