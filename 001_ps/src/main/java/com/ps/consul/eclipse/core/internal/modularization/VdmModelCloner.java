/*
 * Clones a model through ModelCloner with an ID map, clearing each element's name and remapping
 * full-ID targets. Property names and constant contents that TargetResolver recognises as full-ID
 * targets are split into a model part and an element part. Each part is mapped with getMappedID,
 * and the target is rebuilt before ModelCloner sees the node.
 */
package com.ps.consul.eclipse.core.internal.modularization;

import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.pv.data.Constant;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.visitor.ModelCloner;
import com.ps.xml.ID;

import java.util.Map;

public class VdmModelCloner extends ModelCloner {

    private final String m_NamePrefix = null;

    public VdmModelCloner(Map<ID,ID> mapping) {
        super(mapping);
    }

    public int accept(IPVElement element) {

        // Both branches cast to Element, so every visited element must be an Element instance.
        if ( m_NamePrefix != null && !element.getName().equals("") ) {
            ((Element)element).setName(m_NamePrefix+":"+element.getName());
        }
        else {
            ((Element)element).setName(null);
        }
        return super.accept(element);
    }

    public int accept(IPVProperty property) {
        Property p = (Property)property;
        // Names that are not full-ID targets pass through unchanged.
        if ( TargetResolver.isFullIdTarget(p.getName()) ) {
            String mpart = TargetResolver.getModelPart(p.getName());
            String epart = TargetResolver.getElementPart(p.getName());
            p.setName(TargetResolver.createTarget(getMappedID(new ID(mpart)), getMappedID(new ID(epart))));
        }
        return super.accept(property);
    }

    public int accept(IPVConstant constant) {
        Constant c = (Constant)constant;
        // Example: a content with model part M and element part E becomes
        // createTarget(getMappedID(M), getMappedID(E)).
        if ( TargetResolver.isFullIdTarget(c.getContent()) ) {
            String mpart = TargetResolver.getModelPart(c.getContent());
            String epart = TargetResolver.getElementPart(c.getContent());
            c.setContent(TargetResolver.createTarget(getMappedID(new ID(mpart)), getMappedID(new ID(epart))));
        }
        return super.accept(constant);
    }
}
