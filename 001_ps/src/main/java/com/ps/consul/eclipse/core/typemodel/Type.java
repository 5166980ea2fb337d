/*
 * Describes one type of a TypeModel, built either from a UML XML class node (analyseNode) or from
 * a model element (analyze). The update methods re-run the same analysis on the existing object,
 * so sets and maps are added to, not cleared. Base and derived types are stored as object id
 * strings and resolved through the owning TypeModel on every call, so lookups only work once the
 * model knows those ids. Attribute lookup, type class, identifier, equality and instance checks
 * all walk the base-type chain.
 */
package com.ps.consul.eclipse.core.typemodel;

import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.xml.NodeEx;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Type extends TypeModelObject {

    /**
     * Qualified as "ns:local" when a namespace was given. isValid treats an empty name as an
     * invalid type.
     */
    private String             m_Name          = "";
    /**
     * Null means no explicit label, and getLabel then falls back to the name.
     */
    private String             m_Label         = null;
    private String             m_Description   = "";
    /**
     * Object id of the base type, resolved lazily via m_TypeModel.getTypeById.
     */
    private String             m_BaseTypeId    = null;
    /**
     * Object ids of direct subtypes. Insertion order is kept and duplicate ids are dropped.
     */
    private LinkedHashSet<String>                m_DerivedTypes  = new LinkedHashSet<String>();                
    /**
     * Keyed by attribute name. Adding a second attribute with the same name replaces the first,
     * but the entry keeps its original position.
     */
    private LinkedHashMap<String, TypeAttribute> m_Attributes    = new LinkedHashMap<String, TypeAttribute>();  
    /**
     * A non-empty literal list is what makes isEnumeration and hasLiterals true.
     */
    private Vector<String>                       m_Literals      = new Vector<String>();                        
    /**
     * Maps each relation name to the set of target type ids.
     */
    private HashMap<String, HashSet<String>>     m_Relations     = new HashMap<String, HashSet<String>>();      
    /**
     * Flag strings such as "class", "abstract" and "tm:showwizard", plus the names of UML
     * stereotypes.
     */
    private HashSet<String>                      m_Properties    = new HashSet<String>();                    
    private TypeModel          m_TypeModel     = null;
    private String  m_ObjId         = null;
    
    /**
     * Copies every collection into a new container, and clones each attribute with
     * TypeAttribute.clone(target), so the copy resolves ids through the target model. The original
     * model is left untouched.
     */
    public Type clone(TypeModel target) {
        Type result = new Type();
        result.m_TypeModel = target;
        result.m_Name = m_Name;
        result.m_Label = m_Label;
        result.m_Description = m_Description;
        result.m_BaseTypeId = m_BaseTypeId;
        result.m_ObjId = m_ObjId;
        result.m_DerivedTypes = new LinkedHashSet<String>(m_DerivedTypes);                
        result.m_Literals = new Vector<String>(m_Literals);            
        result.m_Relations = new HashMap<String, HashSet<String>>(); 
        for(String rel : m_Relations.keySet()) {
            result.m_Relations.put(rel, new HashSet<String>(m_Relations.get(rel)));
        }
        result.m_Properties  = new HashSet<String>(m_Properties);                  
        result.m_Attributes  = new LinkedHashMap<String, TypeAttribute>();                 
        Iterator<String> iter = m_Attributes.keySet().iterator();
        while(iter.hasNext()) {
            String attr = iter.next();
            TypeAttribute org = m_Attributes.get(attr);
            TypeAttribute trg = org.clone(target);
            result.m_Attributes.put(attr,trg);
        }
        return result;
    }
    
    /**
     * Used only by clone, which fills every field itself.
     */
    private Type() {
    }

    /**
     * The namespace prefix is applied only if the node has a name attribute and ns is non-empty.
     * For example, ns "tm" and name "Feature" give "tm:Feature". ns must not be null because its
     * length is read.
     */
    public Type(NodeEx node, String ns, TypeModel model) {
        m_TypeModel = model;
        if(hasAttribute(node, "name")) {
            m_Name = getAttribute(node, "name");
            if(ns.length() != 0) {
                m_Name =  ns + ":" +m_Name;
            }
        }
        m_ObjId = getAttribute(node, "id");
        analyseNode(node);
    }
    
    /**
     * Uses the same prefix rule, based on the element's VName, and takes the object id from the
     * element's ID.
     */
    public Type(IPVElement e, String ns, TypeModel model) {
        m_TypeModel = model;
        m_Name = ns.length()>0 ? (ns+":"+e.getVName()): e.getVName();
        m_ObjId = e.getID().toString();
        analyze(e);
    }
    

    /**
     * Adds to existing attributes, literals, relations and properties. Description and base id are
     * overwritten only when the node supplies them.
     */
    public void update(NodeEx node) {
        analyseNode(node);
    }
    
    public void update(IPVElement e) {
        analyze(e);
    }
    
    public String getObjId() {
        return m_ObjId;
    }

    private Type getTypeById(String typeid) {
        return m_TypeModel.getTypeById(typeid);
    }
    
    /**
     * A type "Car" whose type class is "Vehicle" yields "Vehicle.Car". A type class is its own
     * type class, so "Vehicle" yields "Vehicle.Vehicle". equals and hashCode rely on this value.
     */
    public String getIdentifier() {
        // Types without a type class get no class prefix
        Type tc = getTypeClass();
        return ((tc != null) ? tc.getName()+"." : "")+getName();
    }
    
    public TypeModel getTypeModel() {
        return m_TypeModel;
    }

    public final void setBaseTypeId(String basetypeid) {
        m_BaseTypeId = basetypeid;
    }
    
    public final void setDescription(String description) {
        m_Description = description;
    }
    

    public final void setProperty(String prop) {
        m_Properties.add(prop);
    }

    @Override
    public String toString() {
        return getName();
    }
    

    public final void addDerivedType(String objid) {
        m_DerivedTypes.add(objid);
    }
    

    public final void addAttribute(TypeAttribute attribute) {
        m_Attributes.put(attribute.getName(),attribute);
    }
    

    public final void addLiteral(String literal) {
        m_Literals.add(literal);
    }
    
    /**
     * Creates the target set on the first use of a relation name. Repeating the same type id for
     * one relation stores it once.
     */
    public final void addRelation(String name, String typeid) {
        if(m_Relations.containsKey(name)) {
            HashSet<String> types = m_Relations.get(name);
            types.add(typeid);
        } else {
            HashSet<String> types = new HashSet<String>();
            types.add(typeid);

            m_Relations.put(name,types);
        }
    }
    

    public final String getName() {
        return m_Name;
    }    
    
    public String getLabel() {
    	return m_Label != null ? m_Label : getName();
    }
    
    public boolean hasLabel() {
    	if(m_Label != null) {
    		return true;
    	}
    	return false;
    }
    
    /**
     * Splits at the first colon: "tm:Feature" gives "Feature", and a name without a colon is
     * returned whole. getNsPrefix returns the part before the colon, "tm", or "" when there is
     * none.
     */
    public final String getLocalName() {
        int pos = m_Name.indexOf(":");
        if (pos != -1) return m_Name.substring(pos+1);
        return m_Name;
    }
    
    public final String getNsPrefix() {
        int pos = m_Name.indexOf(":");
        if (pos != -1) return m_Name.substring(0,pos);
        return "";
    }
    
    public final String getDescription() {
        return m_Description;
    }    
    
    public final Type getBaseType() {
        return m_TypeModel.getTypeById(m_BaseTypeId);
    }
    
    public final String getBaseTypeId() {
        return m_BaseTypeId;
    }
    
    /**
     * Returns the nearest type on the base chain, this one included, that has the "class"
     * property, or null if no type in the chain has it.
     */
    public final Type getTypeClass() {
        if (isTypeClass()) return this;
        Type baseType = getBaseType();
        return (baseType != null) ? baseType.getTypeClass():null;
    }
    
    public final TypeAttribute getAttribute(String name) {
        return getAttribute(name,true);
    }
    
    /**
     * Own attributes win. Otherwise the base is asked for an inheritable attribute, which searches
     * upward. If the base has a non-inheritable attribute named "x", lookup returns null even when
     * a higher ancestor has an inheritable "x".
     */
    public final TypeAttribute getAttribute(String name, boolean inherited) {
        TypeAttribute attrib = m_Attributes.get(name);
        if(attrib == null) {
            Type baseType = getBaseType();
            attrib = (inherited && baseType != null) ? baseType.getInheritableAttribute(name): null;
        }
        return attrib;
    }
    
    public final HashSet<String> getRelation(String name) {
        return m_Relations.get(name);
    }
    
    public final Type findType(String name) {
        return findType(name,"");
    }
    
    /**
     * Depth-first search over this type and its derived types, following derived-id insertion
     * order and returning the first match. An empty tclass matches on name alone; otherwise the
     * match's type class name must equal tclass.
     */
    public final Type findType(String name, String tclass) {
        if(m_Name.equals(name)) {
            if(tclass.length() == 0) return this;
            Type typeclass = getTypeClass();
            if(typeclass != null && typeclass.m_Name.equals(tclass)) return this;
        }
        Type type = null;
        Iterator<String> iter = m_DerivedTypes.iterator();
        while(iter.hasNext() && type == null) {
            Type tmp = getTypeById(iter.next());
            type = tmp.findType(name,tclass);
        }
        return type;
    }
    
    /**
     * Excludes this type's own attributes and collects only the inheritable attributes of its
     * ancestors, nearest first.
     */
    public final LinkedHashSet<TypeAttribute> getInheritedAttributes() {
        LinkedHashSet<TypeAttribute> container = new LinkedHashSet<TypeAttribute>();
        Type baseType = getBaseType();
        if (baseType != null) baseType.getInheritableAttributes(container);
        return container;
    }
    
    public final LinkedHashSet<TypeAttribute> getAttributes() {
        return getAttributes(true);
    }    
    
    /**
     * Own attributes come first, then inheritable ancestor attributes. The set ignores elements
     * equal to ones already present.
     */
    public final LinkedHashSet<TypeAttribute> getAttributes(boolean inherited) {
        LinkedHashSet<TypeAttribute> container = new LinkedHashSet<TypeAttribute>();
        container.addAll(m_Attributes.values());
        Type baseType = getBaseType();
        if (inherited && baseType != null) baseType.getInheritableAttributes(container);
        return container;
    }
    
    /**
     * Returns the internal vector, not a copy, so changes made by callers change this type. The
     * same applies to getRelations and getProperties.
     */
    public final Vector<String> getLiterals() {
        return m_Literals;
    }
    
    public final HashMap<String, HashSet<String>> getRelations() {
        return m_Relations;
    }
    
    public final LinkedHashSet<Type> getDirectDerivedTypes() {
        return mapTypes(m_DerivedTypes);
    }
    
    private LinkedHashSet<Type> mapTypes(LinkedHashSet<String> strings) {
        LinkedHashSet<Type> result = new LinkedHashSet<Type>();
        Iterator<String> iter = strings.iterator();
        while (iter.hasNext()) {
            result.add(getTypeById(iter.next()));
        }
        return result;
    }
    
    /**
     * Builds the transitive closure: all direct subtypes first, then each one's descendants
     * depth-first. The set drops types reached twice.
     */
    public final LinkedHashSet<Type> getDerivedTypes() {
        LinkedHashSet<Type> container = new LinkedHashSet<Type>(mapTypes(m_DerivedTypes));
        Iterator<String> iter = m_DerivedTypes.iterator();
        while(iter.hasNext()) {
        	Type type = getTypeById(iter.next());
            LinkedHashSet<Type> derived = type.getDerivedTypes();
            container.addAll(derived);
        }
        return container;
    }
    
    public final HashSet<String> getProperties() {
        return m_Properties;
    }
    
    public final boolean isValid() {
        if(m_Name.length() != 0) {
            return true;
        }
        return false;
    }
    
    public final boolean isTypeClass() {
        return hasProperty("class");
    }
    
    public final boolean isAbstract() {
        return hasProperty("abstract");
    }
    
    public final boolean isVisibleNewWizard() {
        return hasProperty("tm:showwizard");
    }
        
    public final boolean isEnumeration() {
        return !m_Literals.isEmpty();
    }
    
    public final boolean hasAttributes() {
        return !m_Attributes.isEmpty();
    }
    
    public final boolean hasLiterals() {
        return !m_Literals.isEmpty();
    }
    
    public final boolean hasProperty(String name) {
        return m_Properties.contains(name);
    }
    
    /**
     * True for this type or any ancestor. The comparison uses identifier-based equals, not object
     * identity.
     */
    public final boolean isInstanceOf(Type type) {
        if(this.equals(type)) {
            return true;
        }
        Type baseType = getBaseType();
        if(baseType != null && baseType.isInstanceOf(type)) {
            return true;
        }
        return false;
    }

    /**
     * Two Type objects are equal when their identifiers match, even if they belong to different
     * TypeModel instances, as happens with a clone.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Type && this.getIdentifier().equals(((Type) obj).getIdentifier())) return true;
        return false;
    }
    
    @Override
    public int hashCode() {
        return getIdentifier().hashCode();
    }
    
    /**
     * Null when the attribute found is not inheritable, which stops the upward search at that
     * type.
     */
    private final TypeAttribute getInheritableAttribute(String name) {
        TypeAttribute attrib = getAttribute(name,true);
        return (attrib != null && attrib.isInheritable()) ? attrib:null;
    }    
    
    /**
     * Appends this type's inheritable attributes, then recurses to the base, so nearer definitions
     * come first.
     */
    private final void getInheritableAttributes(LinkedHashSet<TypeAttribute> container) {
        Iterator<TypeAttribute> iter = m_Attributes.values().iterator();
        while(iter.hasNext()) {
            TypeAttribute attrib = iter.next();
            if(attrib.isInheritable()) {
                container.add(attrib);
            }
        }
        Type baseType = getBaseType();
        if (baseType != null) baseType.getInheritableAttributes(container);
    }
        
    /**
     * The branch order matters: a nestedClassifier typed uml:Stereotype becomes a property named
     * after the stereotype. Every other nestedClassifier falls through to analyseEnumeration.
     */
    private void analyseNode(NodeEx node) {

        NodeList children = node.getNode().getChildNodes();
        for(int i=0; i<children.getLength(); i++) {

            NodeEx child = new NodeEx(children.item(i));


            String nodename = child.getName();
            
            // UML stereotypes are handled as pseudo properties
            if (nodename.equals("nestedClassifier") && hasAttribute(child, "name") && 
            	hasAttribute(child, "type") && 
            	getAttribute(child, "type").equals("uml:Stereotype")) {
            	String name = getAttribute(child, "name");
            	if (name != null && name.length() > 0) {
            	    setProperty(name);
            	}
            }
            else
            if(nodename.equals("generalization")) {
                analyseGeneralization(child);
            } else if(nodename.equals("ownedAttribute")) {
                analyseAttribute(child);
            } else if(nodename.equals("nestedClassifier")) {
                       analyseEnumeration(child);
            } else if(nodename.equals("ownedComment")) {
                analyseDescription(child);
            } else if(nodename.equals("ownedRule")) {
                analyseConstraint(child);
            }
        }
    }
    
    /**
     * Reads the id from the "general" attribute, or else from the href of a nested "general"
     * element, passing either through getId. If neither yields an id, the previous base id is
     * kept.
     */
    private final void analyseGeneralization(NodeEx node) {
        String general = "";
        if(hasAttribute(node, "general")) {
            general = getId(getAttribute(node, "general"));
        } else {
            NodeEx generalnode = new NodeEx(node.find("general"));
            if(generalnode.isValid() && hasAttribute(generalnode, "href")) {
                general = getId(getAttribute(generalnode, "href"));
            }
        }
        if(general.length()>0) {
            setBaseTypeId(general);
        }
    }    
    
    /**
     * Only a nestedClassifier typed uml:Enumeration and named "values" supplies literals. Each
     * named ownedLiteral child is appended in document order.
     */
    private final void analyseEnumeration(NodeEx node) {
        if (!hasAttribute(node, "type") || !getAttribute(node, "type").equals("uml:Enumeration") || !hasAttribute(node,
            "name") || !getAttribute(node, "name").equals("values"))
            return;

        NodeList literals = node.getNode().getChildNodes();

        for (int i = 0; i < literals.getLength(); i++)
        {
            NodeEx literal = new NodeEx(literals.item(i));
            if(literal.getName().equals("ownedLiteral")) {
            	if(hasAttribute(literal, "name")) {
            		addLiteral(getAttribute(literal, "name"));
            	}
            }
		}
    }
    
    /**
     * A body attribute takes precedence over the text content of a body child.
     */
    private final void analyseDescription(NodeEx node) {
        if(hasAttribute(node, "body")) {
            setDescription(getAttribute(node, "body"));
        } else {
            NodeEx bodynode = new NodeEx(node.find("body"));
            if(bodynode.isValid()) {
                setDescription(bodynode.getContent());
            }
        }
    }
    
    /**
     * The relation is named by the rule's name attribute, and without it nothing is added. Targets
     * come from the space-separated constrainedElement attribute and from the href of
     * constrainedElement children, and both sources may contribute. For example,
     * constrainedElement="a b" adds two ids after getId; empty ids are skipped.
     */
    private final void analyseConstraint(NodeEx node) {
        if(hasAttribute(node, "constrainedElement")) {
            String elements[] = getAttribute(node, "constrainedElement").split(" ");	
            for(int i=0; i<elements.length; i++) {                
                String elementid = getId(elements[i].trim());
                if((elementid.length()>0) && hasAttribute(node, "name")) {
                    addRelation(getAttribute(node, "name"),elementid);
                }
            }            
        }
        
    	Collection<Node> elements = node.findAll("constrainedElement");
    	Iterator<Node> iter = elements.iterator();
    	while(iter.hasNext()) {
    		Node next = iter.next();
    		if(hasAttribute(next,"href")) {
    			String elementid = getId(getAttribute(next,"href")); 
    			if(elementid.length() > 0) {
                    if(hasAttribute(node, "name")) {
                        addRelation(getAttribute(node, "name"),elementid);
                    }
    			}
    		}		
    	}    	
    }
    
    /**
     * ownedAttribute nodes without a name are ignored.
     */
    private final void analyseAttribute(NodeEx node) { 
        if(!hasAttribute(node, "name")) {
            return;
        }
        TypeAttribute attrib = new TypeAttribute(node, getTypeModel());
        addAttribute(attrib);
    }
    
    /**
     * Maps element type "tm:class" to the "class" property, and the attributes tm:abstract and
     * tm:showwizard with value "true" to flags. The label is set only when a tm:label property
     * exists, and the description comes from the first desc entry.
     */
    private void analyze(IPVElement e) {
        
        if(e.getType().equals("tm:class")) {
            setProperty("class");
        }
        
        if(checkAttribute(e,"tm:abstract", "true")) {
            setProperty("abstract");
        }
        if(checkAttribute(e,"tm:showwizard", "true")) {
        	setProperty("tm:showwizard");
        } 
        
        if(e.hasPropertyWithName("tm:label")) {
        	m_Label = ModelLogic.getPropertyValue(e, "tm:label", null); 
        }
        
        if (e.hasDescList()) {
        	setDescription(e.getFirstDesc().getContent());
        }
        
        // Unlike the XML path, this overwrites the base id on every call with whatever
        // getRelationTarget returns.
        setBaseTypeId(getRelationTarget(e,"ps:dependencies","tm:generalization"));
        
        // Children are processed in ModelLogic's order. tm:property children become attributes,
        // and the tm:literal children of tm:enumeration become literals by VName.
        for (IPVElement child : ModelLogic.getOrderedChildren(e)) {
            if(child.getType().equals("tm:property")) {
                TypeAttribute attrib = new TypeAttribute(child,getTypeModel());
                addAttribute(attrib);
            } else if(child.getType().equals("tm:enumeration")) {
            	for (IPVElement literal : ModelLogic.getOrderedChildren(child)) {
            		if(literal.getType().equals("tm:literal")) {
            			addLiteral(literal.getVName());
            		}
            	}
            }            
        }
    }
}
