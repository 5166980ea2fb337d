/*
 * Extends IValueProvider with an init step that receives arrays of models, variant models and
 * variant results.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.evaluate.IVariantResult;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVVariantModel;

public interface IConsulValueProvider extends IValueProvider
{
    void init(IPVModel[] models, IPVVariantModel[] variantModels, IVariantResult[] results);
}
