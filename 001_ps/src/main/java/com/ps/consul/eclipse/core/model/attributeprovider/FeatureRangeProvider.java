/*
 * Computes the cardinality range shown for a feature element. getValue accepts only IPVElement
 * objects whose class is "ps:feature" and returns null for anything else. getFeatureRange finds
 * the parent through the element's model container, takes the parent's first "ps:children"
 * relation that targets the feature, and returns that relation's range. When the relation has no
 * range, getDefaultRange maps the relation type to one of the fixed range strings.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRelation;

import java.util.List;

/**
 * Provider for the range of a feature
 *
 */
public class FeatureRangeProvider extends ValueProvider
{
    /** the label name */
    public static String ELEMENT_RANGE = "Range";

    /**
     * Defaults used by getDefaultRange. A feature with no parent, no model, no resolvable parent
     * element or no matching relation gets DEFAULT_MANDATORY from getFeatureRange.
     */
    private static final String DEFAULT_MANDATORY = "[n,n]";
    private static final String DEFAULT_OPTIONAL = "[0,n]";
    private static final String DEFAULT_OR = "[1,n]";
    private static final String DEFAULT_ALTERNATIVE = "[1,1]";

    /**
     * provide the range attribute for a feature.
     */
    public String getValue(final Object el)
    {
        String result = null;
        if (el instanceof IPVElement) {
            IPVElement e = (IPVElement)el;
            if (e.getKlass().equals("ps:feature")) {
                result = getFeatureRange(e);
            }
        }
        return result;
    }

    private String getDefaultRange(final String type)
    {
        String result = null;
        // A relation type outside these four leaves the result null, so getFeatureRange can return
        // null when a relation has an empty range and an unlisted type.
        if (type.equals("ps:alternative")) {
            result = DEFAULT_ALTERNATIVE;
        }
        else if (type.equals("ps:or")) {
            result = DEFAULT_OR;
        }
        else if (type.equals("ps:optional")) {
            result = DEFAULT_OPTIONAL;
        }
        else if (type.equals("ps:mandatory")) {
            result = DEFAULT_MANDATORY;
        }
        return result;
    }

    private String getFeatureRange(final IPVElement feature)
    {
        String range = DEFAULT_MANDATORY;
        if (feature.hasParent()) {
            IPVModel model = feature.getModelContainer();
            if (model != null) {
                IPVElement parent = model.getElementWithID(feature.getParentID());
                if (parent != null) {
                    List<IPVRelation> relations =
                        ModelLogic.getRelationsWithTargetRef(parent, "ps:children", feature.getID());
                    if ((relations != null) && (!relations.isEmpty())) {
                        // Only the first matching relation counts. For example, a relation of type
                        // "ps:or" with an empty range yields "[1,n]".
                        IPVRelation rel = relations.iterator().next();
                        if (rel != null) {
                            range = rel.getRange();
                            if ((range == null) || (range.length() == 0)) {
                                range = getDefaultRange(rel.getType());
                            }
                        }
                    }
                }
            }
        }
        return range;
    }

    @Override
    public String getLabel()
    {
        return Messages.FeatureRangeProvider_label;
    }
}
