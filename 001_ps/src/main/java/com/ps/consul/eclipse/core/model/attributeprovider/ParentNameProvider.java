package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.ValueProvider;

/**
 * Provider for the unique name of the parent element.
 *
 */
public class ParentNameProvider extends ValueProvider
{
    /** The character added at the end of the name */
    private static final char UNDERLINE = '_';
    
    /** The label of the provider */
    public static final String LABEL = "Parent Unique Name" + UNDERLINE;

    public String getValue(final Object o)
    {
        // Uses the unique name of the given object itself; a non-empty name gets an underscore,
        // e.g. "Engine" becomes "Engine_", and no name gives "".
        String name = ModelLogic.ELEMENT_UNIQUE_NAME_PROVIDER.getValue(o);
        if ((name == null) || (name.length() == 0)) {
            name = "";
        }
        else {
            name = name + UNDERLINE;
        }
        return name;
    }

    public String getAttributeDescriptor()
    {
        return LABEL;
    }
}
