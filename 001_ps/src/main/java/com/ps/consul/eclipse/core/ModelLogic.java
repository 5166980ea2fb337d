package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.model.attributeprovider.ElementClassProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementDescriptionProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementIDProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementParentIDProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementParentTypeProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementParentUniqueNameProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementParentVisibleNameProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementTypeProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementUniqueNameProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.ElementVisibleNameProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.FeatureRangeProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.SourceLabelProvider;
import com.ps.consul.eclipse.core.model.attributeprovider.VariationTypeProvider;

/**
 * Provides simple access to commonly used value providers.
 */
public class ModelLogic extends ModelLogicBase{

    /**
     * Represents 'Empty' String
     */
    public static final String EMPTY = "";

    /**
     * Represents 'White' String
     */
    public static final String WHITE = " ";

    /**
     * Represents Provider that provides Element {@link ElementIDProvider ID }
     */
    public static final IValueProvider ELEMENT_ID_PROVIDER = new ElementIDProvider();

    /**
     * Represents Provider that provides Element {@link com.ps.consul.eclipse.core.model.attributeprovider.ElementUniqueNameProvider UniqueName }
     */
    public static final IValueProvider ELEMENT_UNIQUE_NAME_PROVIDER = new ElementUniqueNameProvider();

    /**
     * Represents Provider that provides Element {@link com.ps.consul.eclipse.core.model.attributeprovider.ElementVisibleNameProvider VisibleName }
     */
    public static final IValueProvider ELEMENT_VISIBLE_NAME_PROVIDER = new ElementVisibleNameProvider();

    /**
     * Represents Provider that provides Element {@link com.ps.consul.eclipse.core.model.attributeprovider.ElementTypeProvider Type }
     */
    public static final IValueProvider ELEMENT_TYPE_PROVIDER = new ElementTypeProvider();

    /**
     * Represents Provider that provides Element {@link com.ps.consul.eclipse.core.model.attributeprovider.VariationTypeProvider Variant Type }
     */
    public static final VariationTypeProvider ELEMENT_VARIATION_TYPE_PROVIDER = new VariationTypeProvider();

    /**
     * Represents Provider that provides Element {@link com.ps.consul.eclipse.core.model.attributeprovider.FeatureRangeProvider Type Restrictions }
     */
    public static final IValueProvider FEATURE_RANGE_PROVIDER = new FeatureRangeProvider();

    /**
     * Represents Provider that provides Element {@link com.ps.consul.eclipse.core.model.attributeprovider.ElementParentIDProvider Parent ID }
     */
    public static final IValueProvider ELEMENT_PARENT_ID_PROVIDER = new ElementParentIDProvider();

    /**
     * Represents Provider that provides Element {@link com.ps.consul.eclipse.core.model.attributeprovider.ElementParentUniqueNameProvider Parent Unique Name }
     */
    public static final IValueProvider ELEMENT_PARENT_UNIQUE_NAME_PROVIDER = new ElementParentUniqueNameProvider();

    /**
     * Represents Provider that provides Element {@link com.ps.consul.eclipse.core.model.attributeprovider.ElementParentVisibleNameProvider Parent Visible Name }
     */
    public static final IValueProvider ELEMENT_PARENT_VISIBLE_NAME_PROVIDER = new ElementParentVisibleNameProvider();

    /**
     * Represents Provider that provides Element {@link com.ps.consul.eclipse.core.model.attributeprovider.ElementParentTypeProvider Parent Type }
     */
    public static final IValueProvider ELEMENT_PARENT_TYPE_PROVIDER = new ElementParentTypeProvider();

    /**
     * Represents Provider that provides Element {@link com.ps.consul.eclipse.core.model.attributeprovider.ElementClassProvider Class }
     */
    public static final IValueProvider ELEMENT_CLASS_PROVIDER = new ElementClassProvider();

    /**
     * Represents Provider that provides Element {@link com.ps.consul.eclipse.core.model.attributeprovider.ElementDescriptionProvider DESCR }
     */
    public static final IValueProvider ELEMENT_DESCRIPTION_PROVIDER = new ElementDescriptionProvider();

    /**
     * Represents Provider that provides Element {@link com.ps.consul.eclipse.core.model.attributeprovider.SourceLabelProvider Source Label }
     */
    public static final IValueProvider SOURCE_LABEL_PROVIDER = new SourceLabelProvider();
}
