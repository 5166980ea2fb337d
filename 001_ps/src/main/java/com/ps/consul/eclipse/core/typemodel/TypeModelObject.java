package com.ps.consul.eclipse.core.typemodel;

import com.ps.consul.eclipse.core.ConsulCorePlugin;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.TargetResolver;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVRelation;
import com.ps.xml.NodeEx;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Node;

/**
 * The Class TypeModelObject.
 */
public class TypeModelObject {

    /**
     * Element types and property names used in model elements. TM_LIST and TM_SET are the
     * container values an attribute stores.
     */
    public static final String TM_TYPE                  = "tm:type";
    public static final String TM_CLASS			        = "tm:class";
    public static final String TM_NAMESPACE		        = "tm:namespace";
    public static final String TM_PACKAGE		        = "tm:package";
    public static final String TM_ENUMERATION	        = "tm:enumeration";
    public static final String TM_LITERAL		        = "tm:literal";
    public static final String TM_PROPERTY		        = "tm:property";
    public static final String TM_GENERALIZATION        = "tm:generalization";
    public static final String TM_ABSTRACT		        = "tm:abstract";
    public static final String TM_SHOWWIZARD	        = "tm:showwizard";
    public static final String TM_FIXED			        = "tm:fixed";
    public static final String TM_INVISIBLE		        = "tm:invisible";
    public static final String TM_EXTENDED		        = "tm:extended";
    public static final String TM_VISIBILITY	        = "tm:visibility";
    public static final String TM_READONLY		        = "tm:readonly";
    public static final String TM_INHERITABLE	        = "tm:inheritable";
    public static final String TM_LABEL			        = "tm:label";
    public static final String TM_CONTAINER		        = "tm:container";
    public static final String TM_LIST                  = "ps:list";
    public static final String TM_SET                   = "ps:set";

    
    /**
     * Checks for attribute.
     * 
     * @param node the node
     * @param name the name
     * 
     * @return true, if successful
     */
    protected final boolean hasAttribute(Node node, String name) {
        // Tries the xmi:, xsi: and uml: prefixes before the bare name, so "type" also matches
        // "xmi:type".
        if (NodeEx.hasAttribute(node, new StringBuilder("xmi:").append(name).toString()) ||
            NodeEx.hasAttribute(node, new StringBuilder("xsi:").append(name).toString()) ||	
            NodeEx.hasAttribute(node, new StringBuilder("uml:").append(name).toString()) ||
            NodeEx.hasAttribute(node, name))
            return true;
            
        return false;
    }

    /**
     * Checks for attribute.
     * 
     * @param node the node
     * @param name the name
     * 
     * @return true, if successful
     */
    protected final boolean hasAttribute(NodeEx node, String name) {
        if (node.hasAttribute(new StringBuilder("xmi:").append(name).toString()) ||
            node.hasAttribute(new StringBuilder("xsi:").append(name).toString()) ||	
            node.hasAttribute(new StringBuilder("uml:").append(name).toString()) ||
            node.hasAttribute(name))
            return true;
            
        return false;
    }
    
    /**
     * Gets the attribute.
     * 
     * @param node the node
     * @param name the name
     * 
     * @return the attribute
     */
    protected final String getAttribute(Node node, String name) {
        // Same order as hasAttribute. The first prefixed match wins, so "xmi:type" is read before
        // a bare "type" on the same node.
        if (NodeEx.hasAttribute(node, new StringBuilder("xmi:").append(name).toString()))
            return NodeEx.getAttribute(node, new StringBuilder("xmi:").append(name).toString()); 
        else	        
            if (NodeEx.hasAttribute(node, new StringBuilder("xsi:").append(name).toString()))
                return NodeEx.getAttribute(node, new StringBuilder("xsi:").append(name).toString());
            else
                if (NodeEx.hasAttribute(node, new StringBuilder("uml:").append(name).toString()))
                    return NodeEx.getAttribute(node, new StringBuilder("uml:").append(name).toString());	
                else
                    return NodeEx.getAttribute(node, name);
    }

    /**
     * Gets the attribute.
     * 
     * @param node the node
     * @param name the name
     * 
     * @return the attribute
     */
    protected final String getAttribute(NodeEx node, String name) {
        return getAttribute(node.getNode(), name);
    }

    /**
     * Throw exception.
     * 
     * @param message the message
     * 
     * @throws CoreException the core exception
     */
    protected final void throwException(String message) throws CoreException {	
        // The status carries this plugin's symbolic name as its id, with ERROR severity.
        // load(InputStream) catches it and keeps its message as the error.
        String id = ConsulCorePlugin.getDefault().getBundle().getSymbolicName();
        IStatus status = new Status(IStatus.ERROR, id, 5121, message, null);
        throw new CoreException(status);
    }
    
    /**
     * Gets the id.
     * 
     * @param ref the ref
     * 
     * @return the id
     */
    protected final String getId(String ref)
    {
        String id = ref;
        
        // Keeps the part after the last '#', for example "types.xmi#_a1" gives "_a1". A reference
        // without '#' is returned unchanged, and a trailing '#' gives an empty string.
        int pos = ref.lastIndexOf('#');
        if (pos != -1)	
            id = ref.substring(pos+1);
        
        return id;
    }

    /**
     * Gets the target of relations.
     * 
     * @param e the e
     * @param klass the klass
     * @param type the type
     * 
     * @return the target of relations
     */
    protected String getRelationTarget(final IPVElement e, String klass, String type)
    {
        // Relations of class "ps:dependencies" with the given type.
        List<IPVRelation> gen = ModelLogic.getRelationsOfKlassWithType(e, "ps:dependencies", type);
        
        // Zero or several matching relations give null. Only a single one yields a target, reduced
        // to its element part.
        if (gen.size() == 1) {
            IPVRelation r = gen.iterator().next();                                       
            return TargetResolver.getElementPart(r.getFirstTarget().getContent());
        }
        else
            return null;
    }
    
    /**
     * Check attribute.
     * 
     * @param e the e
     * @param name the name
     * @param value the value
     * 
     * @return true, if successful
     */
    protected boolean checkAttribute(final IPVElement e, String name, String value)
    {
        boolean result = false;

        // A missing property gives false. Otherwise the first constant must equal the value
        // exactly, so "True" does not match "true".
        if (e.hasPropertyWithName(name)) {
            IPVProperty p = e.getPropertyWithName(name);

            if (p.getFirstConstant().getValue().equals(value))
                result = true;
        }

        return result;
    }
    
    protected boolean checkVariationType(final IPVElement e, String type)
    {
        // Exact comparison with the element's variation type, for example "ps:optional".
        return ModelLogic.ELEMENT_VARIATION_TYPE_PROVIDER.getValue(e).equals(type); 
    }

}
