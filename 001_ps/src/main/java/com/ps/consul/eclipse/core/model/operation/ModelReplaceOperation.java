package com.ps.consul.eclipse.core.model.operation;

import com.ps.consul.eclipse.core.IResultListener;
import com.ps.consul.eclipse.core.Modeling;
import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRestSet;
import com.ps.consul.eclipse.core.model.pv.data.Desc;
import com.ps.consul.eclipse.core.model.pv.data.Element;
import com.ps.consul.eclipse.core.model.pv.data.Property;
import com.ps.consul.eclipse.core.model.pv.data.RestSet;
import com.ps.xml.ID;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Replacement semantic. All unseen parts will be deleted. 
 *
 */


public class ModelReplaceOperation extends ModelOperation
{
    /** Contains the elements seen by this operation. */
    private final Set<ID> m_ElementSeenSet = new HashSet<ID>(); 
    
    /** Contains the restsets seen by this operation. */
    private final Set<ID> m_RestSetSeenSet = new HashSet<ID>();
    
    /** Contains the properties seen by this operation. */
    private final Set<ID> m_PropSeenSet = new HashSet<ID>();
    
    /** Contains the descriptions seen by this operation. */
    private final Set<ID> m_DescSeenSet = new HashSet<ID>();
    
    /** Contains the names of properties managed by server. */
    private static Set<String> m_ServerPropNames = new HashSet<String>();
    
    /** Contains the names of the attributes managed by server. */
    private static Set<String> m_StdHeadAttrNames = new HashSet<String>();
    
    /* Initialize the static members. */
    static {
        // Properties with these names are copied from the model's element into a changed element
        // by copyServerAttrs, when the changed element lacks them.
        m_ServerPropNames.add("ps:Created"); //$NON-NLS-1$
        m_ServerPropNames.add("ps:Source"); //$NON-NLS-1$
        m_ServerPropNames.add("ps:Changed"); //$NON-NLS-1$
        m_ServerPropNames.add("ps:ChangedBy"); //$NON-NLS-1$
        
        // Head properties with these names are never removed by prepareToRemove, even when this
        // operation did not see them.
        m_StdHeadAttrNames.add("ps:created"); //$NON-NLS-1$
        m_StdHeadAttrNames.add("ps:author"); //$NON-NLS-1$
        m_StdHeadAttrNames.add("ps:name"); //$NON-NLS-1$
        m_StdHeadAttrNames.add("ps:version"); //$NON-NLS-1$
    }

    /**
     * @see ModelOperation#ModelOperation(IPVModel)
     */
    public ModelReplaceOperation(IPVModel model)
    {
        super(model);
    }

    /**
     * @param model
     * @param sendemptymsg
     */
    public ModelReplaceOperation(IPVModel model, boolean sendemptymsg)
    {
        super(model, sendemptymsg);
    }

    
    
    /**
     * @see ModelOperation#addElement(Element, IPVElement, String)
     */
    @Override
    public void addElement(Element element, IPVElement parent, String reltype)
        throws CoreException
    {
        //  Check if there the element is in the model.
        IPVElement   org = getModel().getElementWithID(element.getID());
        // An element whose ID is already in the model is treated as a change, not an add, so
        // replaying a whole model does not add it twice.
        if(org != null)
        {
            //  Yes. Then this is a change.
            if(parent != null && reltype != null)
            {
                // The element is detached from its old parent before it is linked to the new one.
                // The relation is only rewritten when both parent and reltype are given.
                if(org.hasParent())
                    removeFromParent(org);
                addChildRelation(changeElement(parent), reltype, element);
                addParentRelation(element, parent);
            }
            // The element is recorded as changed even when it is identical. prepareToChange later
            // drops it if hasElementChanged returns false.
            getChangedElements().add(element);
        }
        else
        {
            //  No. Must really be an add
            super.addElement(element, parent, reltype);
        }
        // The element is marked as seen in both branches, so prepareToRemove will not delete it.
        m_ElementSeenSet.add(element.getID());        
    }
    
    /**
     * @see com.ps.consul.eclipse.core.model.operation.ModelOperation#removeElement(com.ps.consul.eclipse.core.model.IPVElement, boolean, boolean)
     */
    @Override
    public void removeElement(IPVElement element, boolean recursive, boolean updateParent)
        throws CoreException
    {
        // An explicitly removed element counts as seen, so prepareToRemove does not remove it a
        // second time.
        m_ElementSeenSet.add(element.getID());        
        super.removeElement(element, recursive, updateParent);
    }

    /**
     * @see ModelOperation#changeElement(ID)
     */
    @Override
    public Element changeElement(ID eid) throws CoreException
    {
        // Changing an element also marks it as seen. calcUpdateParent relies on this for parents.
        m_ElementSeenSet.add(eid);
        return super.changeElement(eid);
    }

    /**
     * @see ModelOperation#addRestSet(RestSet)
     */
    @Override
    public void addRestSet(RestSet rset)
        throws CoreException
    {
        //  Check if there the element is in the model.
        IPVRestSet org = getModel().getRestSetWithID(rset.getID());
        if(org != null)
        {
            getChangedRestSets().add(rset);
        }
        else
        {
            //  No. Must really be an add
            super.addRestSet(rset);
        }
        m_RestSetSeenSet.add(rset.getID());
    }
    
    /**
     * @see ModelOperation#removeRestSet(IPVRestSet)
     */
    @Override
    public void removeRestSet(IPVRestSet rset)
        throws CoreException
    {
        m_RestSetSeenSet.add(rset.getID());
        super.removeRestSet(rset);
    }

    
    
    /**
     * @see ModelOperation#changeRestSet(IPVRestSet)
     */
    @Override
    public RestSet changeRestSet(IPVRestSet rset)
        throws CoreException
    {
        m_RestSetSeenSet.add(rset.getID()); 
        return super.changeRestSet(rset);
    }

    /**
     * @see ModelOperation#addProperty(Property)
     */
    @Override
    public void addProperty(Property prop)
        throws CoreException
    {
        // An existing property with the same ID is taken off the head first, so the new one
        // replaces it instead of sitting beside it.
        IPVProperty org = getModel().getPropertyWithID(prop.getID());
        if(org != null)
        {
            //  Just remove the head's copy of the original; the model keeps its own.
            super.removeProperty(org);
        }
        
        super.getHead().addProperty(prop);
        m_PropSeenSet.add(prop.getID());
    }

    /**
     * @param prop
     * @param prev
     * @throws CoreException
     */
    @Override
    public void addProperty(Property prop, Property prev)
        throws CoreException
    {
        // Same replace-by-ID rule as addProperty(Property). The new property is placed relative to
        // prev.
        IPVProperty org = getModel().getPropertyWithID(prop.getID());
        if(org != null)
        {
            //  Just remove the head's copy of the original; the model keeps its own.
            super.removeProperty(org);
        }
        
        super.getHead().addProperty(prop, prev);
        m_PropSeenSet.add(prop.getID());
    }

    /**
     * @see ModelOperation#removeProperty(IPVProperty)
     */
    @Override
    public void removeProperty(IPVProperty prop)
        throws CoreException
    {
        m_PropSeenSet.add(prop.getID());
        super.removeProperty(prop);
    }

    /**
     * @see ModelOperation#changeProperty(IPVProperty)
     */
    @Override
    public Property changeProperty(IPVProperty prop)
        throws CoreException
    {
        m_PropSeenSet.add(prop.getID());
        return super.changeProperty(prop);
    }

    /**
     * @see ModelOperation#addDescription(Desc)
     */
    @Override
    public void addDescription(Desc desc)
        throws CoreException
    {
        // An existing description with the same ID is taken off the head first, so the new one
        // replaces it.
        IPVDesc org = getModel().getDescWithID(desc.getID());
        if(org != null)
        {
            //  Just remove the head's copy of the original; the model keeps its own.
            super.removeDescription(org);
        }
        
        super.getHead().addDesc(desc);
        m_DescSeenSet.add(desc.getID());
    }

    
    /**
     * @see ModelOperation#removeDescription(IPVDesc)
     */
    @Override
    public void removeDescription(IPVDesc desc)
        throws CoreException
    {
        m_DescSeenSet.add(desc.getID());
        super.removeDescription(desc);
    }

    /**
     * @see ModelOperation#changeDescription(IPVDesc)
     */
    @Override
    public Desc changeDescription(IPVDesc desc)
        throws CoreException
    {
        m_DescSeenSet.add(desc.getID());
        return super.changeDescription(desc);
    }

    /**
     * Performs the operation. 
     * 
     * @see com.ps.consul.eclipse.core.model.operation.ModelOperation#perform(com.ps.consul.eclipse.core.IResultListener)
     */
    @Override
    public boolean perform(IResultListener listener) throws CoreException
    {
        // The seen sets are cleared only after the base perform returns, so the next use starts
        // with nothing seen.
        boolean res = super.perform(listener);
        
        m_ElementSeenSet.clear();
        m_RestSetSeenSet.clear();
        m_PropSeenSet.clear();
        m_DescSeenSet.clear();
        
        return res;
    }


    /**
     * Assembly of the messages.
     * 
     * @see ModelOperation#getMsg()
     */
    @Override
    protected Node getMsg()
        throws CoreException
    {
        // All three steps run before the base message is built. Unseen parts are queued for
        // removal first, and unchanged entries are then dropped from the changed sets.
        prepareToRemove();
        prepareToAdd();
        prepareToChange();
        return super.getMsg();
    }


    /**
     * Prepares to add the necessary objects to this operation.
     * 
     * @throws CoreException
     */
    protected void prepareToAdd()
        throws CoreException
    {
        
    }
       
    /**
     * Prepares the changes to be performed.
     * 
     * @throws CoreException
     */
    protected void prepareToChange()
        throws CoreException
    {
        //  Check the elements if they contain attributes that are maintained 
        //  by the server.
        Iterator<IPVIdentifiable> idx = this.getChangedElements().values().iterator();
        // values() returns a copy, so removing entries from the changed set inside this loop does
        // not disturb the iteration.
        while(idx.hasNext())
        {
            Element element = (Element) idx.next();
            IPVElement orgelem = getModel().getElementWithID(element.getID());
            // Server-maintained properties are copied before the comparison, so an element that
            // only lacks them does not count as changed.
            copyServerAttrs(orgelem, element);
            if(!hasElementChanged(orgelem, element))
                getChangedElements().rem(element);
        }
        
        //  Check the rest-sets if they have changed.
        idx = this.getChangedRestSets().values().iterator();
        while(idx.hasNext())
        {
            RestSet rset = (RestSet) idx.next();
            IPVRestSet orgrset = getModel().getRestSetWithID(rset.getID());
            if(!hasRestSetChanged(orgrset, rset))
                getChangedRestSets().rem(rset);                
        }
    }

    
    /**
     * Removes all model parts that were not seen by this operation.
     * 
     * @throws CoreException
     */
    protected void prepareToRemove() 
        throws CoreException
    {
        //  Check the elements that were no longer seen.
        Iterator<IPVElement> edx = getModel().getElementList().iterator();
        while(edx.hasNext())
        {
            IPVElement element = edx.next();
            // Removal is not recursive. Each unseen element in the list is handled on its own
            // pass.
            if(!m_ElementSeenSet.contains(element.getID()))
            {
                // The parent is updated only when it was seen, that is, when it stays in the
                // model.
                boolean updateParent = calcUpdateParent(element);
                super.removeElement(element, false, updateParent);
            }
        }
        
        //  Check the restsets that have been deleted.
        Iterator<IPVRestSet> rdx = getModel().getRestSetList().iterator();
        while(rdx.hasNext())
        {
            IPVRestSet rset = rdx.next();
            if(!m_RestSetSeenSet.contains(rset.getID()))
                super.removeRestSet(rset);
        }
        
        //  Check the properties of the head structure.
        Iterator<IPVProperty> pdx = getModel().getPropertyList().iterator();
        while(pdx.hasNext())
        {
            IPVProperty prop = pdx.next();
            
            //  Check if the property is a standard property.
            if(m_StdHeadAttrNames.contains(prop.getName()))
                continue;
            
            //  Check if it has been seen.
            if(!m_PropSeenSet.contains(prop.getID()))
                super.removeProperty(prop);
        }
        
        //  Check the description of the head structure.
        Iterator<IPVDesc> ddx = getModel().getDescList().iterator();
        while(ddx.hasNext())
        {
            IPVDesc desc = ddx.next();
            if(!m_DescSeenSet.contains(desc.getID()))
                super.removeDescription(desc);
        }
    }


    /**
     * Will return true if the deletion of the element shall involve updating
     * the parent. For this to be true the element must have a parent that
     * has been seen before.
     *  
     * @param element
     * @return <code>true</code> if parent update is necessary.
     * 
     */
    private boolean calcUpdateParent(IPVElement element)
    {
        // An element without a parent never needs a parent update.
        return element.hasParent() ? m_ElementSeenSet.contains(element.getParentID()) : false; 
    }


    /**
     * Will copy special attributes - like the properties that are managed by 
     * the server - from the <code>orgelem</code> into <code>element</code>.
     * <p>
     * This operation is neccessary because the server manages certain attributes
     * that otherwise could not be sent.
     *   
     * @param orgelem
     * @param element
     */
    protected void copyServerAttrs(IPVElement orgelem, Element element)
    {
        Iterator<IPVProperty> idx = orgelem.getPropertyList().iterator();
        while(idx.hasNext())
        {
            IPVProperty prop = idx.next();
            // A server property is only copied when the element has no property of that name, so a
            // value supplied by the caller wins.
            if(isServerProp(prop) && !element.hasPropertyWithName(prop.getName()))
            {
                // The property is rebuilt from its XML form, so the changed element receives a new
                // Property object instead of the model's instance.
                final Document doc = Modeling.createDocument(); 
                prop.toXML(doc);
                Property newprop = new Property(doc);
                element.addProperty(newprop);
            }
        }
    }

    protected boolean isServerProp(IPVProperty prop)
    {
        return m_ServerPropNames.contains(prop.getName());
    }
}
