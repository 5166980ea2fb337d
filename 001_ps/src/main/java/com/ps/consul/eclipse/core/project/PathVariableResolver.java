/*
 * Keeps named variables, usually taken from an evaluation Environment's path properties, and
 * expands $(NAME) references in strings with them. Values may hold references themselves, which
 * are expanded recursively. A stack of the names being expanded stops self-referencing chains.
 * Callers can also add, remove or clear variables before resolving.
 */
package com.ps.consul.eclipse.core.project;

import com.ps.consul.eclipse.core.evaluate.Environment;
import com.ps.xml.ID;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

public class PathVariableResolver extends ConfigSpacePathConstants {

    private final Map<String, String> m_Variables = new HashMap<String,String>();

    public PathVariableResolver() {
    }

    public PathVariableResolver(Environment environment) {
        initFromEnv(environment);
    }

    /**
     * Fills a fresh Environment with the config space's global properties for the given variant,
     * then takes the variables from it.
     */
    public PathVariableResolver(ConfigSpace cs, String variant) {
        Environment env = new Environment((ID)null);
        cs.setGlobalEnvironmentProperties(env,variant);
        initFromEnv(env);        
    }
    
    private void initFromEnv(Environment environment) {
        addProperty("INPUT", environment.getProperty(Environment.PROPERTY_INPUT));
        addProperty("OUTPUT", environment.getProperty(Environment.PROPERTY_OUTPUT));
        addProperty("MODULEBASE", environment.getProperty(Environment.PROPERTY_MODULEBASE));
        String pv = environment.getProperty(Environment.PROPERTY_VARIANT);
        String pvp = environment.getProperty(Environment.PROPERTY_VARIANTS_PATH);
        // VARIANTSPATH falls back to the variant name when no variants path is set.
        if(pvp==null || pvp.length()==0) pvp=pv;
        addProperty("VARIANT", pv);
        addProperty("VARIANTSPATH", pvp);
        addProperty("PROJECT", environment.getProperty(Environment.PROPERTY_PROJECT));
        addProperty("WORKSPACE", environment.getProperty(Environment.PROPERTY_WORKSPACE));
        addProperty("CONFIGSPACE", environment.getProperty(Environment.PROPERTY_CONFIGSPACE));
    }
    
    /**
     * Null names and null or empty values are dropped, so hasVariable reports false for a property
     * the environment leaves unset or empty.
     */
    protected void addProperty(String name, String value) {
        if(name!=null && value!=null && !"".equals(value)) {
            addVariable(name, value);
        }
    }
    
    public void addVariable(String name, String value) {
        m_Variables.put(name,value);
    }

    public boolean hasVariable(String name) {
        return m_Variables.containsKey(name);
    }
    
    public String getVariable(String name) {
        return m_Variables.get(name);
    }
    
    /**
     * Returns a new map, so changing it does not change the resolver's variables.
     */
    public Map<String,String> getVariables() {
        Map<String,String> result = new HashMap<String, String>();
        Iterator<String> idx = m_Variables.keySet().iterator();
        while(idx.hasNext()) {
            String name = idx.next();
            result.put(name,m_Variables.get(name));
        }
        return result;
    }
    
    public String remVariable(String name) {
        return m_Variables.remove(name);
    }
    
    /**
     * Returns the variables as they were before clearing.
     */
    public Map<String,String> clearVariables() {
        Map<String,String> result = getVariables();
        m_Variables.clear();
        return result;
    }
    
    public String resolve(String string) {
        Stack<String> stack = new Stack<String>();
        return resolve(string,stack);
    }
    
    /**
     * resolves a string
     * 
     * @param string input
     * @param stack, current stack of resolving calls. DO NOT PASS!
     * @return resolved output
     */
    private String resolve(String string, Stack<String> stack) {    
        String result = string;
        
        int varbegin = 0;
        int varend = 0;
        // Scans left to right: each known name is replaced by its own recursively resolved value,
        // and scanning resumes after the inserted text. With A="x$(B)" and B="y", "$(A)/z" becomes
        // "xy/z". An unknown name is skipped past its "$(" and left as is, and a "$(" with no
        // later ")" ends the scan.
        varbegin = result.indexOf("$(",0);
        while(varbegin!=-1){
            varend = result.indexOf(")",varbegin+2);
            if(varend!=-1){
                String varname = result.substring(varbegin+2,varend);
                if(!stack.contains(varname)) {
                    if(m_Variables.containsKey(varname)) {                        
                        stack.add(varname);
                        String replacement = resolve(m_Variables.get(varname),stack);
                        // An empty stack here means a cycle was found further down, so the rest of
                        // the string is left untouched.
                        if(!stack.isEmpty()) {
                            stack.remove(varname);
                            result = result.substring(0,varbegin)+replacement+result.substring(varend+1,result.length());
                            varend = varbegin+replacement.length();
                        } else {
                            varend = result.length();
                        }
                    } else {
                        varend=varbegin+2;
                    }
                    varbegin=result.indexOf("$(",varend);                    
                } else {
                    // A name already on the stack means a cycle: clearing the stack signals every
                    // caller up the chain to stop replacing, so with A="$(A)", resolving "$(A)"
                    // returns "$(A)" unchanged.
                    stack.clear();
                    varbegin=-1;
                }
            } else {
                varbegin =-1;
            }

        }
        return result;
    }
    
}
