package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVRelation;

import java.util.List;

/**
 * A provider for getting the variation type.
 *
 */
public class VariationTypeProvider extends ValueProvider
{
    /**
     * Get the variation type for element el in parent parent.
     * 
     * @param parent the parent.
     * @param el the element.
     * @return ps:mandatory, if parent is null or element is not in parent, the type specified else.
     */
    public String getValue(final IPVElement parent, final IPVElement el)
    {
        // el must be non-null whenever parent is given; the first ps:children relation targeting
        // it supplies the type, which is returned unchecked.
        String type = "ps:mandatory";
        if (parent != null) {
            List<IPVRelation> grps =
                ModelLogic.getRelationsWithTargetRef(parent, "ps:children", el.getID());
            if ((grps != null) && (!grps.isEmpty())) {
                type = grps.iterator().next().getType();
            }
        }
        return type;
    }

    public String getValue(final Object el)
    {
        String result = "ps:mandatory";
        if (el instanceof IPVElement) {
            IPVElement element = (IPVElement)el;
            // An element with a parent must have a model container here; a parent id that resolves
            // to nothing falls back to ps:mandatory.
            if (element.hasParent()) {
                IPVElement parent = element.getModelContainer().getElementWithID(element.getParentID());
                result = getValue(parent, element);
            }
        }
        return result;
    }

    public String getAttributeDescriptor()
    {
        return "Variation Type";
    }

    @Override
    public String getLabel()
    {
        return Messages.VariationTypeProvider_label;
    }
}
