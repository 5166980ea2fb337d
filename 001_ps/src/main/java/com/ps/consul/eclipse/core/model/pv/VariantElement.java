/*
 * A selection inside a variant description model: its class and type strings say how it is
 * selected, and a reference string points at the element it selects. getSelection turns the type
 * into a numeric code, getSelector reads the first constant of the "ps:selector" property, and
 * getReference finds and caches the target of the first "ps:references" relation. The variant
 * description model keys its caches by that reference string.
 */
package com.ps.consul.eclipse.core.model.pv;

import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRelations;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVariantElement;
import com.ps.consul.eclipse.core.model.factory.ModelFactory;
import com.ps.consul.eclipse.core.model.factory.PVVariantDescriptionModelFactory;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.xml.ID;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;

public class VariantElement extends Element implements IPVVariantElement {

    /**
     * An empty string means the reference has not been resolved yet; getReference fills it on
     * first use and clear resets it.
     */
    private String m_Reference = "";

    public VariantElement() {

        super();
    }

    public VariantElement(IPVVariantElement copy) {

        super(copy);

        // Goes through getReference, so the copy also receives a reference that the source has not
        // resolved yet.
        m_Reference = copy.getReference();
    }

    public VariantElement(ID id, String name, String type) {

        // The class is fixed to "ps:selection", which getSelector and getSelection require before
        // they read anything.
        super(id, null, name, type, "ps:selection", null, null);
    }

    public VariantElement(Node node) {

        super(node);
    }

    @Override
    public ModelFactory getFactory() {

        return PVVariantDescriptionModelFactory.getInstance();
    }

    @Override
    protected void clear() {

        super.clear();

        m_Reference = "";
    }

    public String getSelector() {

        String selector = "";
        if (getKlass() != null && getKlass().equals("ps:selection")) {
            IPVProperty property = getPropertyWithName("ps:selector");
            if (property != null) {
                IPVConstant constant = property.getFirstConstant();
                if (constant != null) {
                    selector = constant.getValue();
                }
            }
        }
        return selector;
    }

    public int getSelection() {

        // Each known type maps to its own power of two; for example "ps:excluded" gives 4, and any
        // other type, a null type or another class gives 0.
        int type = 0;
        if (getKlass() != null && getKlass().equals("ps:selection")
            && getType() != null) {
            String sType = getType();
            if (sType.equals("ps:selected")) {
                type = 1;
            } else if (sType.equals("ps:unselected")) {
                type = 2;
            } else if (sType.equals("ps:excluded")) {
                type = 4;
            } else if (sType.equals("ps:nonselectable")) {
                type = 8;
            }
        }
        return type;
    }

    public String getReference() {

        // Once a value is cached, later changes to the relations are not seen until clear resets
        // it.
        if ("".equals(m_Reference) && hasRelationsWithKlass("ps:references")) {
            IPVRelations relations = getRelationsWithKlass("ps:references");
            List<IPVRelation> list = relations.getRelationList();
            Iterator<IPVRelation> iterator = list.iterator();
            // Skips relations of other types and those without a first target; an empty target
            // string also keeps the loop going.
            while ("".equals(m_Reference) && iterator.hasNext()) {
                IPVRelation relation = iterator.next();
                if ("ps:references".equals(relation.getType())) {
                    IPVTarget target = relation.getFirstTarget();
                    if (target != null) {
                        m_Reference = target.getTarget();
                    }
                }
            }
        }

        return m_Reference;
    }
}
