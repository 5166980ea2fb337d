/*
 * Holds the selection state of one variant element, either locally or by delegating to an attached
 * IPVVariantElement. While an element is attached, the selector, selection and reference are all
 * read from it and the locally set values are ignored.
 */
package com.ps.consul.eclipse.core.model;

import com.ps.consul.eclipse.core.model.pv.data.Target;
import com.ps.xml.ID;

public class VariantElementState {
    /**
     * Codes are distinct powers of two, with 0 meaning no state. isDecided counts SELECTION,
     * EXCLUSION and NONSELECTION as decided, so UNSELECTION and NOT_AVAILABLE are undecided.
     */
    public  static final int    NOT_AVAILABLE = 0;
    public  static final int    SELECTION     = 1;
    public  static final int    UNSELECTION   = 2;
    public  static final int    EXCLUSION     = 4;
    public  static final int    NONSELECTION  = 8;
    private       String        m_Selector;
    private       int           m_Selection;
    private       IPVTarget     m_Reference;
    private       IPVVariantElement m_Element;
    
    public VariantElementState() {
        m_Selector  = "";
        m_Selection = NOT_AVAILABLE;
        m_Reference = null;
        m_Element   = null;
        
        setElement(null);
    }
    
    public VariantElementState(IPVVariantElement element) {
        m_Selector  = "";
        m_Selection = NOT_AVAILABLE;
        m_Reference = null;
        m_Element   = null;

        setElement(element);
    }
    
    /**
     * Attaching an element makes every getter read from it. Passing null makes the getters return
     * the locally stored values again.
     */
    public void setElement(IPVVariantElement element) {
        m_Element = element;
    }
    
    public boolean isDecided() {
        int sel = getSelection();
        
        if (sel == SELECTION || sel == EXCLUSION || sel == NONSELECTION) {
            return true;
        }
        return false;
    }
    
    public String getSelector() {
        String selector = m_Selector;
        
        if (m_Element != null) {
            selector = m_Element.getSelector();
        }
        return selector;
    }
    
    public void setSelector(String selector) {
        m_Selector = selector;
    }
    
    public boolean isSelected() {
        if (getSelection() == SELECTION) {
            return true;
        }
        return false;
    }
    
    public int getSelection() {
        int selection = m_Selection;
        
        if (m_Element != null) {
            selection = m_Element.getSelection();
        }
        return selection;
    }
    
    public void setSelection(int selection) {
        m_Selection = selection;
    }
    
    /**
     * With an element attached, each call builds a new Target with a fresh ID from the element's
     * reference string. Two calls therefore return distinct objects, and any locally set reference
     * is ignored.
     */
    public IPVTarget getReference() {
        IPVTarget target = m_Reference;
        
        if (m_Element != null) {
            String ref = m_Element.getReference();
            
            target = getRelationTarget(ref);
        }
        return target;
    }
    
    private IPVTarget getRelationTarget(String ref) {
        IPVTarget target = new Target(new ID(),null,ref);
        
        return target;
    }
    
    public void setReference(IPVTarget ref) {
        m_Reference = ref;
    }
    
    /**
     * Wraps the string in a new Target, built the same way getReference builds one for an attached
     * element.
     */
    public void setReference(String ref) {
        setReference(getRelationTarget(ref));
    }
    

}
