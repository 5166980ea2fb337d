/*
 * Runs ModelCloner with a given ID map over a model, but keeps every ps:instanceOf relation, such
 * as those LinkedCloner attaches, out of ModelCloner's relation handling.
 */
package com.ps.consul.eclipse.core.internal.modularization;

import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.visitor.ModelCloner;
import com.ps.xml.ID;

import java.util.Map;

public class ModelMapper extends ModelCloner {

    public ModelMapper(Map<ID,ID> mapping) {
        super(mapping);
    }

    public int accept(IPVRelation relation) {
        String type = relation.getType();
        // The relation type must be non-null for this comparison.
        if ( type.equals("ps:instanceOf") ) {
            // Returns SKIP_CHILDS without delegating, so instanceOf relations are never passed to the
            // mapping.
            return SKIP_CHILDS;
        }
        else {
            return super.accept(relation);
        }
    }

}
