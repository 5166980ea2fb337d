/*
 * Visitor that gathers, into a caller-supplied map keyed by ID, the restriction sets model items
 * refer to, and for elements also their constraint sets. accept(IPVRestrictable) dispatches on
 * runtime type to the typed accept overloads of Visitor. Each show override forwards to add, which
 * looks the set up through the item's model container. ConsulTransferData uses it to collect the
 * sets a copied selection depends on.
 */
package com.ps.consul.eclipse.core;

import com.ps.consul.eclipse.core.model.IPVCalculate;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVTarget;
import com.ps.consul.eclipse.core.model.IPVVName;
import com.ps.consul.eclipse.core.model.Visitor;
import com.ps.xml.ID;

import java.util.Map;

public class ConsulTransferDataRestSetVisitor extends Visitor
{
    //--------------------------------------------------------------------------
    private Map<ID, IPVRestSet> m_RestSets = null;
    
    //--------------------------------------------------------------------------
    public ConsulTransferDataRestSetVisitor
        (Map<ID, IPVRestSet> map)
    {
        // The map is used as given, so sets added here appear directly in the caller's map.
        m_RestSets = map;
    }

    //--------------------------------------------------------------------------
	public int accept
		(IPVRestrictable item)
    {
        // The first matching type wins, so an item implementing several of these interfaces is
        // dispatched by the earliest check.
        if (item instanceof IPVCalculate)
        {
            return accept((IPVCalculate) item);
        }
        else if (item instanceof IPVConstant)
        {
            return accept((IPVConstant) item);
        }
        else if (item instanceof IPVDesc)
        {
            return accept((IPVDesc) item);
        }
        else if (item instanceof IPVElement)
        {
            return accept((IPVElement) item);
        }
        else if (item instanceof IPVProperty)
        {
            return accept((IPVProperty) item);
        }
        else if (item instanceof IPVRelation)
        {
            return accept((IPVRelation) item);
        }
        else if (item instanceof IPVScript)
        {
            return accept((IPVScript) item);
        }
        else if (item instanceof IPVTarget)
        {
            return accept((IPVTarget) item);
        }
        else if (item instanceof IPVVName)
        {
            return accept((IPVVName) item);
        }
        
        //unknown types:
        return VISIT_CHILDS;
    }

    //==========================================================================
    @Override
    protected int show
        (IPVCalculate calculate)
    {
        // Every show override forwards to add, so the collected sets are the same for every item
        // type.
        return add(calculate);
    }

    //--------------------------------------------------------------------------
    @Override
    protected int show
        (IPVConstant constant)
    {
        return add(constant);
    }
    
    //--------------------------------------------------------------------------
    @Override
    protected int show
        (IPVDesc desc)
    {
        return add(desc);
    }
    
    //--------------------------------------------------------------------------
    @Override
    protected int show
        (IPVElement element)
    {
        return add(element);
    }

    //--------------------------------------------------------------------------
    @Override
    protected int show
        (IPVProperty property)
    {
        return add(property);
    }
    
    //--------------------------------------------------------------------------
    @Override
    protected int show
        (IPVRelation relation)
    {
        return add(relation);
    }
    
    //--------------------------------------------------------------------------
    @Override
    protected int show
        (IPVScript script)
    {
        return add(script);
    }
    
    //--------------------------------------------------------------------------
    @Override
    protected int show
        (IPVTarget target)
    {
        return add(target);
    }
    
    //--------------------------------------------------------------------------
    @Override
    protected int show
        (IPVVName vname)
    {
        return add(vname);
    }
    
    //--------------------------------------------------------------------------
    private int add
        (IPVRestrictable item)
    {
        // An item without a model container or restriction ID adds nothing, and an ID with no
        // matching set is skipped.
        if (item.getModelContainer() != null && item.hasRestrictionID())
        {
            IPVRestSet rs =
                item.getModelContainer().getRestrictionSetWithID(
                    item.getRestrictionID());
            if (rs != null)
            {
                // Keyed by the set's own ID, so a set reached from two items is stored once.
                m_RestSets.put(rs.getID(), rs);
            }
        }
        
        // Elements also carry a constraint ID, which is looked up among constraint sets and stored
        // in the same map.
        if (item instanceof IPVElement)
        {
            IPVElement elem = (IPVElement) item;
            if (elem.getModelContainer() != null && elem.hasConstraintID())
            {
                IPVRestSet rs =
                    elem.getModelContainer().getConstraintSetWithID(
                        elem.getConstraintID());
                if (rs != null)
                {
                    m_RestSets.put(rs.getID(), rs);
                }
            }
        }
        
        // Always VISIT_CHILDS, whatever was added.
        return VISIT_CHILDS;
    }
    
    //--------------------------------------------------------------------------
}
