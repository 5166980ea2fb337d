/*
 * Orders elements by their position path in the hierarchy. Each element gets a key of its
 * ancestors' positions followed by its own, each padded with leading zeros to eight digits, and
 * the keys are compared as strings. A pair where either argument is not an element compares as
 * equal.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVElement;

import java.util.Comparator;

public class ElementLevelComparator implements Comparator<Object> {

    static final int NUMDIGITS = 8;
    static final char NULL = '0';
    
    public int compare(Object arg0, Object arg1) {
        int result = 0;
        
        if (arg0 instanceof IPVElement && arg1 instanceof IPVElement) {
            String s0 = getCompareableValue((IPVElement)arg0);
            String s1 = getCompareableValue((IPVElement)arg1);
            
            result = s0.compareTo(s1);
        }
        
        return result;
    }
    
    private String getCompareableValue(IPVElement e) {
        StringBuffer sb = new StringBuffer();
        appendNextLevel(e, sb);
        return sb.toString();
    }
    
    private void appendNextLevel(IPVElement e, StringBuffer sb) {
        if (e != null) {

            
            String n = Integer.toString(ModelLogic.getElementPosition(e));
            // Recurses before appending, so the root's position comes first; recursion stops at an
            // element without a parent or parent ID.
            if (e.hasParent() && e.getParentID() != null) {
                appendNextLevel((IPVElement)ModelLogic.getParent(e), sb);
            }
            // Example: position 15 under a root at position 2 gives 0000000200000015, and a
            // parent's key is a prefix of its children's, so it sorts first; numbers over eight
            // digits get no padding.
            for (int i = ElementLevelComparator.NUMDIGITS - n.length(); i > 0; i--) {
                sb.append(ElementLevelComparator.NULL);
            }
            sb.append(n);
        }
    }
    
    
}
