/*
 * Returns the text shown in a code editor: a constant's value, the content of a script container's
 * first script, or an empty string for anything else.
 */
package com.ps.consul.eclipse.core.model.attributeprovider;

import com.ps.consul.eclipse.core.ValueProvider;
import com.ps.consul.eclipse.core.model.IPVConstant;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.consul.eclipse.core.model.IPVScriptContainer;

public class CodeEditorValueProvider extends ValueProvider {

    public String getValue(Object el) {
        String result = "";
        
        // Constants are checked first, so an object that is both a constant and a script container
        // yields its constant value.
        if (el instanceof IPVConstant) {
            result = ((IPVConstant)el).getValue();
            
        } else {
            if (el instanceof IPVScriptContainer) {
                IPVScriptContainer container = (IPVScriptContainer)el;
                IPVScript sc = container.getFirstScript();
                // A container without a script keeps the empty string.
                if (sc != null) {
                    result = sc.getContent();
                }
            }
        }
        
        return result;
    }

    public String getAttributeDescriptor() {
        return "Calculation Value";
    }
    
}
