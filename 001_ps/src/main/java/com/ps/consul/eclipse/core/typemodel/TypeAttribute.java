package com.ps.consul.eclipse.core.typemodel;

import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.xml.NodeEx;

import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.NodeList;

/**
 * The Class TypeAttribute.
 */
public class TypeAttribute extends TypeModelObject {

    /**
     * Copies into the target model. The value type stays an id and is resolved against the target
     * model on each getValueType call.
     */
    public TypeAttribute clone(TypeModel target) {
        TypeAttribute res = new TypeAttribute(m_Name, m_ValueTypeId, target);
        res.m_Container = m_Container;
        res.setDescription(getDescription());
        
        for(Iterator<String> iter = m_Properties.iterator(); iter.hasNext();) {
            res.setProperty(iter.next());
        }
        
        return res;
    }

    /** The m_ attribute name. */
    private String m_Name = null;

    /** The m_ attribute description. */
    private String m_Description = "";

    /** The m_ container. */
    private String m_Container = null;

    /** The m_ attribute properties. */
    private final HashSet<String> m_Properties = new HashSet<String>();

    /** The m_ value type id. */
    private String m_ValueTypeId = null;

    private TypeModel m_TypeModel = null;
    
    /**
     * Instantiates a new type attribute.
     * 
     * @param name the attribute name
     * @param valueTypeId the value type id
     * @param target the owning type model
     */
    private TypeAttribute(String name, String valueTypeId, TypeModel target) {
        m_Name = name;
        m_ValueTypeId = valueTypeId;
        m_TypeModel = target;
    }
    
    public TypeModel getTypeModel() {
        return m_TypeModel;
    }
    
    /**
     * Reads an attribute from an XMI property node. A missing name or type leaves that field null,
     * which makes isValid false.
     */
    public TypeAttribute(final NodeEx node, TypeModel model) {
    	m_Name = getAttribute(node, "name");
    	m_TypeModel = model;
    	
    	// The type comes from a "type" attribute or, failing that, from the href of a nested
    	// "type" element. getId strips everything up to the last '#'.
    	if (hasAttribute(node, "type"))
    		m_ValueTypeId = getId(getAttribute(node, "type"));
    	else {
    		NodeEx typenode = new NodeEx(node.find("type"));
    		if ((typenode.isValid()) && hasAttribute(typenode, "href"))
    			m_ValueTypeId = getId(getAttribute(typenode, "href"));
    	}
    	
    	// Attributes are inheritable by default. Only a visibility of exactly "private" turns this
    	// off.
    	if (!hasAttribute(node, "visibility") || !getAttribute(node, "visibility").equals("private"))
    		setProperty("inheritable");

		NodeList children = node.getNode().getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			NodeEx child = new NodeEx(children.item(i));
			String name = child.getName();
			if (name.equals("lowerValue")) {
				// An empty or "0" lower bound marks the attribute optional. Any other value leaves
				// it mandatory.
				if (child.getContent().length() == 0 || child.getContent().equals("0"))
					setProperty("optional");
			}
			else if (name.equals("ownedComment")) {
				if (hasAttribute(child, "body")) {
					// Several comments overwrite each other, so the last body wins.
					setDescription(getAttribute(child, "body"));
				}
			}
			else if (name.equals("eAnnotations")) {
				if (hasAttribute(child, "source")) {
					String value = getAttribute(child, "source");

					// A source of "set" or "list" chooses the container. Every other source
					// becomes a property name as given, so a source of "readonly" makes isReadOnly
					// true.
					if (value.equals("set"))
						m_Container = TypeModel.TM_SET;
					else
						if (value.equals("list"))
							m_Container = TypeModel.TM_LIST;
						else
							setProperty(value);
				}
			}
    	}
    }

    /**
     * Reads an attribute from a model element. Unlike the XMI path, inheritable is set only when
     * tm:inheritable is "true".
     */
    public TypeAttribute(final IPVElement e, TypeModel model) {
        m_Name = e.getVName();
        m_TypeModel = model;
        // Null unless exactly one tm:type dependency exists.
        m_ValueTypeId = getRelationTarget(e, "ps:dependencies", TM_TYPE);
        
        if (checkVariationType(e, "ps:optional"))
            setProperty("optional");
        
        if (e.hasDescList())
            setDescription(e.getFirstDesc().getContent());

        if (checkAttribute(e, TM_INHERITABLE, "true"))
            setProperty("inheritable");
        
        if (checkAttribute(e, TM_FIXED, "true"))
            setProperty("fixed");
        
        if (checkAttribute(e, TM_INVISIBLE, "true"))
            setProperty("invisible");
        
        if (checkAttribute(e, TM_EXTENDED, "true"))
            setProperty("extended");
        
        if (checkAttribute(e, TM_READONLY, "true"))
            setProperty("readonly");
       
        // The container constant is stored as is, not mapped to TM_SET or TM_LIST.
        if (e.hasPropertyWithName(TM_CONTAINER))
            m_Container = e.getPropertyWithName(TM_CONTAINER).getFirstConstant().getContent();
        
    }
    
    /**
     * Sets the property.
     * 
     * @param prop the new property
     */
    public final void setProperty(String prop) {
        m_Properties.add(prop);
    }

    /**
     * Sets the value type.
     * 
     * @param valuetype the new value type
     */
    public final void setValueType(Type valuetype) {
        m_ValueTypeId = valuetype.getObjId();
    }

    /**
     * Sets the description.
     * 
     * @param text the new description
     */
    public final void setDescription(String text) {
        m_Description = text;
    }

    /**
     * Gets the attribute name.
     * 
     * @return the attribute name
     */
    public final String getName() {
        return m_Name;
    }

    /**
     * Gets the value type.
     * 
     * @return the value type
     */
    public final Type getValueType() {
        // Resolves through the owning model and its parents. Null when the id is unknown there.
        return m_TypeModel.getTypeById(m_ValueTypeId);
    }

    /**
     * Gets the attribute description.
     * 
     * @return the attribute description
     */
    public final String getDescription() {
        return m_Description;
    }

    /**
     * Gets the attribute properties.
     * 
     * @return the attribute properties
     */
    public final HashSet<String> getProperties() {
        // Returns the live set, so changes through it alter this attribute.
        return m_Properties;
    }

    /**
     * Checks if is valid.
     * 
     * @return true, if is valid
     */
    public final boolean isValid() {
        // The name and id checks come first, so getValueType is reached only with a non-null id.
        if (m_Name != null && m_ValueTypeId != null && m_Name.length() != 0 && getValueType() != null
                && getValueType().isValid())
            return true;

        return false;
    }

    /**
     * Checks for property.
     * 
     * @param name the name
     * 
     * @return true, if successful
     */
    public final boolean hasProperty(String name) {
        return m_Properties.contains(name);
    }

    /**
     * Checks if is optional.
     * 
     * @return true, if is optional
     */
    public final boolean isOptional() {
        return hasProperty("optional");
    }

    /**
     * Checks if is mandatory.
     * 
     * @return true, if is mandatory
     */
    public final boolean isMandatory() {
        return !isOptional();
    }
    
    /**
     * Checks if is inheritable.
     * 
     * @return true, if is inheritable
     */
    public final boolean isInheritable() {
        return hasProperty("inheritable");
    }
    
    /**
     * Checks if is extended.
     * 
     * @return true, if is extended
     */
    public final boolean isExtended() {
        return hasProperty("extended");
    }

    /**
     * Checks if is fixed.
     * 
     * @return true, if is fixed
     */
    public final boolean isFixed() {
        return hasProperty("fixed");
    }

    /**
     * Checks if is invisible.
     * 
     * @return true, if is invisible
     */
    public final boolean isInvisible() {
        return hasProperty("invisible");
    }

    /**
     * Checks if is read only.
     * 
     * @return true, if is read only
     */
    public final boolean isReadOnly() {
        return hasProperty("readonly");
    }

    /**
     * Checks if is container.
     * 
     * @return true, if is container
     */
    public final boolean isContainer() {
        // Any non-null container counts, including values other than TM_SET or TM_LIST.
        if (m_Container != null)
            return true;

        return false;
    }

    /**
     * Gets the container type.
     * 
     * @return the container type
     */
    public final String getContainer() {
        return m_Container;
    }
    
    /**
     * Equals.
     * 
     * @param obj the obj
     * 
     * @return true, if successful
     */
    @Override
    public boolean equals(Object obj) {
        // Identity is name plus value type id; description, properties and container are ignored.
        // Both fields must be non-null to match.
        if (obj instanceof TypeAttribute) {
            TypeAttribute attrib = (TypeAttribute)obj;
            
            if (attrib != null 
                    && m_Name != null && m_Name.equals(attrib.m_Name)
                    && m_ValueTypeId != null && m_ValueTypeId.equals(attrib.m_ValueTypeId))
                return true;
            
            return false;
        }
        
        return super.equals(obj);
    }
    
    @Override
    public int hashCode() {
        // Sums the same two fields that equals compares, with null counting as zero, so equal
        // attributes hash alike.
        int code = m_Name != null ? m_Name.hashCode() : 0; 
        code += m_ValueTypeId != null ? m_ValueTypeId.hashCode() : 0;
        
        return code;
    }    
}
