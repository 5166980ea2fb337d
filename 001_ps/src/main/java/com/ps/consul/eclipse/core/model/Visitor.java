/*
 * Walks a model tree depth-first, with one show/accept pair per node kind. Each accept(x) first
 * calls the matching show(x) hook. If the hook returned VISIT_CHILDS and m_Ready is still false,
 * accept pushes x on m_ParentStack, accepts each child list in a fixed order, and pops x.
 * Subclasses override the show hooks to act on nodes; because the push happens after show, the
 * stack top during show(x) is x's parent, and the stack is empty when a fresh visitor shows the
 * root model. A hook returning any other code prunes that subtree, while setting m_Ready stops all
 * further descent.
 */
package com.ps.consul.eclipse.core.model;

import java.util.Iterator;
import java.util.Stack;

public class Visitor {
    
    /**
     * Return codes of the show hooks: accept only descends on VISIT_CHILDS, so SKIP_CHILDS or any
     * other value leaves the node's children unvisited and is still handed back to the caller.
     */
    public static final int VISIT_CHILDS = 0;
    public static final int SKIP_CHILDS = 1;
    
    /**
     * Ancestors of the node being shown, innermost on top; each accept that descends pushes its
     * node before visiting children and pops it afterwards, so the stack is back at its prior
     * depth when that accept returns normally.
     */
    protected Stack<IPVIdentifiable> m_ParentStack = new Stack<IPVIdentifiable>();
    /**
     * Stop flag checked after every show call; nothing here sets it, so a subclass sets it to end
     * the walk. Sibling loops already running keep calling accept, so show still runs for the
     * remaining siblings, but none of them descends.
     */
    protected boolean m_Ready = false;

    
    /**
     * Hook for model nodes; the default returns VISIT_CHILDS, so a visitor that overrides nothing
     * walks the whole tree.
     */
    protected int show(IPVModel consulmodel)
    {
        return VISIT_CHILDS;
    }

    public int accept(IPVModel consulmodel) {
        int go = show(consulmodel);
        // Returns the hook's own code when skipping; the loops below ignore what child accepts
        // return, so a skip only prunes that child's subtree.
        if (m_Ready || go != VISIT_CHILDS) {
            return go;
        }
        m_ParentStack.push(consulmodel);
        
        // Children are visited as properties, descriptions, rest sets, then elements; a show
        // override that expects to see a model's properties before its elements depends on this
        // order.
        Iterator<IPVProperty> propertyIdx = consulmodel.getPropertyList().iterator();
        while (propertyIdx.hasNext()) {
            IPVProperty property = propertyIdx.next();
            accept(property);
        }
        
        Iterator<IPVDesc> descIdx = consulmodel.getDescList().iterator();
        while (descIdx.hasNext()) {
            IPVDesc desc = descIdx.next();
            accept(desc);
        }
        
        Iterator<IPVRestSet> restsetIdx = consulmodel.getRestSetList().iterator();
        while (restsetIdx.hasNext()) {
            IPVRestSet restset = restsetIdx.next();
            accept(restset);
        }
        
        Iterator<IPVElement> elementIdx = consulmodel.getElementList().iterator();
        while (elementIdx.hasNext()) {
            IPVElement element = elementIdx.next();
            accept(element);
        }
            
        // Removes the model pushed above, restoring the stack for the caller.
        m_ParentStack.pop();
        return go;
    }

    protected int show(IPVRestSet restset)
    {
        return VISIT_CHILDS;
    }

    /**
     * Rest sets descend only into their restrictions.
     */
    public int accept(IPVRestSet restset) {
        int go = show(restset);
        if (m_Ready || go != VISIT_CHILDS) {
            return go;
        }
        m_ParentStack.push(restset);
        
        Iterator<IPVRestriction> restrictionIdx = restset.getRestrictionList().iterator();
        while (restrictionIdx.hasNext()) {
           IPVRestriction restriction = restrictionIdx.next();
           accept(restriction);
        }
        
        
        m_ParentStack.pop();
        return go;
    }
    
    protected int show(IPVRestriction restriction)
    {
        return VISIT_CHILDS;
    }

    /**
     * Restrictions visit properties, then descriptions, then scripts.
     */
    public int accept(IPVRestriction restriction) {
        int go = show(restriction);
        if (m_Ready || go != VISIT_CHILDS) {
            return go;
        }
        m_ParentStack.push(restriction);
        
        Iterator<IPVProperty> propertyIdx = restriction.getPropertyList().iterator();
        while (propertyIdx.hasNext()) {
           IPVProperty property = propertyIdx.next();
           accept(property);
        }
        
        Iterator<IPVDesc> descIdx = restriction.getDescList().iterator();
        while (descIdx.hasNext()) {
            IPVDesc desc = descIdx.next();
            accept(desc);
        }
        
        Iterator<IPVScript> scriptIdx = restriction.getScriptList().iterator();
        while (scriptIdx.hasNext()) {
            IPVScript script= scriptIdx.next();
            accept(script);
        }
        

        m_ParentStack.pop();
        return go;
    }
    
    protected int show(IPVElement element)
    {
        return VISIT_CHILDS;
    }

    /**
     * Elements visit properties, VName entries, descriptions, then IPVRelations groups; relations
     * under an element are reached only through those groups.
     */
    public int accept(IPVElement element) {
        int go = show(element);
        if (m_Ready || go != VISIT_CHILDS) {
            return go;
        }
        m_ParentStack.push(element);
        
        Iterator<IPVProperty> propertyIdx = element.getPropertyList().iterator();
        while (propertyIdx.hasNext()) {
           IPVProperty property = propertyIdx.next();
           accept(property);
        }
        
        Iterator<IPVVName> vnameIdx = element.getVNameList().iterator();
        while (vnameIdx.hasNext()) {
            IPVVName vname = vnameIdx.next();
            accept(vname);
        }
        
        Iterator<IPVDesc> descIdx = element.getDescList().iterator();
        while (descIdx.hasNext()) {
            IPVDesc desc = descIdx.next();
            accept(desc);
        }
        
        Iterator<IPVRelations> relationsIdx = element.getRelationsList().iterator();
        while (relationsIdx.hasNext()) {
            IPVRelations relations = relationsIdx.next();
            accept(relations);
        }
        
        
        
        m_ParentStack.pop();
        return go;
    }
    
    protected int show(IPVVName vname)
    {
        return VISIT_CHILDS;
    }

    /**
     * Leaf node: the push and pop have nothing between them, so only the show call and its
     * returned code matter here.
     */
    public int accept(IPVVName vname) {
        int go = show(vname);
        if (m_Ready || go != VISIT_CHILDS) {
            return go;
        }
        m_ParentStack.push(vname);
        

        m_ParentStack.pop();
        return go;
    }
    
    protected int show(IPVRelations relations)
    {
        return VISIT_CHILDS;
    }

    /**
     * Relations groups descend only into their IPVRelation entries.
     */
    public int accept(IPVRelations relations) {
        int go = show(relations);
        if (m_Ready || go != VISIT_CHILDS) {
            return go;
        }
        m_ParentStack.push(relations);
        
        Iterator<IPVRelation> relationIdx = relations.getRelationList().iterator();
        while (relationIdx.hasNext()) {
           IPVRelation relation = relationIdx.next();
           accept(relation);
        }

        m_ParentStack.pop();
        return go;
    }
    
    protected int show(IPVRelation relation)
    {
        return VISIT_CHILDS;
    }

    /**
     * A relation visits properties, descriptions, then targets.
     */
    public int accept(IPVRelation relation) {
        int go = show(relation);
        if (m_Ready || go != VISIT_CHILDS) {
            return go;
        }
        m_ParentStack.push(relation);
        
        Iterator<IPVProperty> propertyIdx = relation.getPropertyList().iterator();
        while (propertyIdx.hasNext()) {
           IPVProperty property = propertyIdx.next();
           accept(property);
        }
        
        Iterator<IPVDesc> descIdx = relation.getDescList().iterator();
        while (descIdx.hasNext()) {
            IPVDesc desc = descIdx.next();
            accept(desc);
        }
        
        Iterator<IPVTarget> targetIdx = relation.getTargetList().iterator();
        while (targetIdx.hasNext()) {
            IPVTarget target = targetIdx.next();
            accept(target);
        }
            
        m_ParentStack.pop();
        return go;
    }
    
    protected int show(IPVTarget target)
    {
        return VISIT_CHILDS;
    }

    /**
     * Targets are leaves; only show has an effect.
     */
    public int accept(IPVTarget target) {
        int go = show(target);
        if (m_Ready || go != VISIT_CHILDS) {
            return go;
        }
        m_ParentStack.push(target);
        

        m_ParentStack.pop();
        return go;
    }
    
    protected int show(IPVProperty property)
    {
        return VISIT_CHILDS;
    }

    /**
     * Properties visit descriptions before values; each value goes through accept(IPVValue), which
     * picks the overload by runtime type.
     */
    public int accept(IPVProperty property) {
        int go = show(property);
        if (m_Ready || go != VISIT_CHILDS) {
            return go;
        }
        m_ParentStack.push(property);
        
        Iterator<IPVDesc> descIdx = property.getDescList().iterator();
        while (descIdx.hasNext()) {
            IPVDesc desc = descIdx.next();
            accept(desc);
        }
        
        Iterator<IPVValue> valueIdx = property.getValueList().iterator();
        while (valueIdx.hasNext()) {
            IPVValue value = valueIdx.next();
            accept(value);
        }
            
        m_ParentStack.pop();
        return go;
    }
    
    /**
     * The two type checks are independent, so an object implementing both interfaces is visited
     * twice and one of neither kind is skipped; VISIT_CHILDS is returned whatever the overloads
     * returned.
     */
    public int accept(IPVValue value) {
        if (value instanceof IPVConstant) {
            accept((IPVConstant)value);
        }
        if (value instanceof IPVCalculate) {
            accept((IPVCalculate)value);
        }
        return VISIT_CHILDS;
    }

    protected int show(IPVConstant constant)
    {
        return VISIT_CHILDS;
    }

    /**
     * Constants are leaves; only show has an effect.
     */
    public int accept(IPVConstant constant) {
        int go = show(constant);
        if (m_Ready || go != VISIT_CHILDS) {
            return go;
        }
        m_ParentStack.push(constant);
        

        m_ParentStack.pop();
        return go;
    }
    
    protected int show(IPVCalculate calculate)
    {
        return VISIT_CHILDS;
    }

    /**
     * Calculations visit descriptions, then scripts.
     */
    public int accept(IPVCalculate calculate) {
        int go = show(calculate);
        if (m_Ready || go != VISIT_CHILDS) {
            return go;
        }
        m_ParentStack.push(calculate);
        
        Iterator<IPVDesc> descIdx = calculate.getDescList().iterator();
        while (descIdx.hasNext()) {
            IPVDesc desc = descIdx.next();
            accept(desc);
        }

        Iterator<IPVScript> scriptIdx = calculate.getScriptList().iterator();
        while (scriptIdx.hasNext()) {
            IPVScript script= scriptIdx.next();
            accept(script);
        }
        

        m_ParentStack.pop();
        return go;
    }
    
    protected int show(IPVScript script)
    {
        return VISIT_CHILDS;
    }

    /**
     * Scripts are leaves.
     */
    public int accept(IPVScript script) {
        int go = show(script);
        if (m_Ready || go != VISIT_CHILDS) {
            return go;
        }
        m_ParentStack.push(script);
        

        m_ParentStack.pop();
        return go;
    }
    
    protected int show(IPVDesc desc)
    {
        return VISIT_CHILDS;
    }

    /**
     * Descriptions are leaves, reached from models, restrictions, elements, relations, properties
     * and calculations.
     */
    public int accept(IPVDesc desc) {
        int go = show(desc);
        if (m_Ready || go != VISIT_CHILDS) {
            return go;
        }
        m_ParentStack.push(desc);

        m_ParentStack.pop();
        return go;
    }
    
}
