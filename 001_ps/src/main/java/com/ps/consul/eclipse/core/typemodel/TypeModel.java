package com.ps.consul.eclipse.core.typemodel;

import com.ps.consul.eclipse.core.Messages;
import com.ps.consul.eclipse.core.ModelLogic;
import com.ps.consul.eclipse.core.model.IPVElement;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.object.Logger;
import com.ps.xml.DocumentEx;
import com.ps.xml.NodeEx;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

@SuppressWarnings("nls")
public class TypeModel extends TypeModelObject {
    
    /**
     * Name index keyed by identifier, for example "type.int". It is rebuilt from the id index by
     * buildInheritance, so it lags behind addType until then.
     */
    private final HashMap<String, Type> m_Types = new HashMap<String, Type>();
    /**
     * Every type owned by this model, keyed by object id, including clones of parent types.
     */
    private final HashMap<String, Type> m_TypeIdMap = new HashMap<String, Type>();
    private String m_ErrorMsg = null;
    /**
     * Lookups fall back to this model. Its types are cloned here before any change, so the parent
     * stays as it was.
     */
    private TypeModel m_Parent = null;
    
    public void setParentTypeModel(TypeModel model) {
        m_Parent = model;
    }
    
    /**
     * Checks if is valid.
     * 
     * @return true, if is valid
     */
    public final boolean isValid() {
        // m_Types is filled only by buildInheritance, so a model is valid only after a load has
        // completed without an error.
        if (m_ErrorMsg == null && !m_Types.isEmpty())
            return true;

        return false;
    }

    /**
     * Gets the error msg.
     * 
     * @return the error msg
     */
    public final String getErrorMsg() {
        // Empty string when valid. An empty model without an error gives null.
        return isValid() ? "" : m_ErrorMsg;
    }

    /**
     * Only this model's own types; a parent's types appear only after copyParent has cloned them.
     */
    public final Collection<Type> getTypes() {
        return m_TypeIdMap.values();
    }
    
    /**
     * Gets the type for a given object id
     * 
     */
    public Type getTypeById(String objid) {
        Type res = m_TypeIdMap.get(objid);
        if (res == null && m_Parent != null)
            res = m_Parent.getTypeById(objid);
        
        return res;
    }
  
    /*
     * Check if this type model or its parent type model contains the given type
     */
    public boolean hasTypeById(String objid) {
        if (m_TypeIdMap.containsKey(objid) || (m_Parent != null) && m_Parent.hasTypeById(objid))
            return true;
        
        return false;
    }
    
    /**
     * Gets the type by id and perform a clone of probably inherited type    
     */
    public Type getClonedTypeById(final String objid) {
        // Copy-on-write: a type found only in a parent is cloned into this model and registered,
        // so callers may update the result. Null when no model knows the id.
        Type res = getTypeById(objid);
        if (res != null && !m_TypeIdMap.containsKey(objid)) {
            res = res.clone(this);
            addType(res);
        }
            
        return res;
    }

    /**
     * Gets the cloned type.
     * 
     * @param name the type name
     * 
     * @return cloned instance of the named type
     */
    public Type getClonedType(final String name) {
        // Same as getClonedTypeById, but looked up by identifier: the id found decides, so this
        // model's own clone of a parent's type is returned, not the parent's type.
        Type res = getType(name);
        return res != null ? getClonedTypeById(res.getObjId()) : null;
    }

    public final Type getType(final String name) {
        return getType(name, "");
    }
    
    /**
     * Gets the type.
     * 
     * @param name the name
     * @param tclass the tclass
     * 
     * @return the type
     */
    public final Type getType(final String name, final String tclass) {
        // A class qualifies the key: name "int" with class "type" gives "type.int". The parent
        // gets the qualified key with no class, so it is not prefixed twice. A null or empty name
        // yields null.
        Type type = null;
        
        if (name != null && name.length() != 0) {
            String key = name;
            
            if (tclass != null && tclass.length() != 0)
                key = new StringBuilder(tclass).append(".").append(key).toString();

           
            type = m_Types.get(key);
            if (type == null && m_Parent != null)
                type = m_Parent.getType(key);
            
        }
        
        return type;
    }
    
    /**
     * Gets the type class.
     * 
     * @param name the name
     * 
     * @return the type class
     */
    public final Type getTypeClass(final String name) {
        // A type class is stored under its own name twice, for example "type.type".
        return getType(name, name);
    }

    /**
     * Returns all types for a given type class.
     * 
     * @param name the name of the type class
     * 
     * @return the types of class
     */
    public final LinkedHashSet<Type> getTypesOfClass(final String name) {
        // Returns the derived types plus the class itself. An unknown class gives an empty set,
        // never null.
        Type tc = getTypeClass(name);
        LinkedHashSet<Type> result = null;
        
        if (tc != null) {
            result = tc.getDerivedTypes();
            result.add(tc);
        }
        else
            result = new LinkedHashSet<Type>();
        
        return result;
    }
    
    /**
     * Find type.
     * 
     * @param name the name
     * 
     * @return the type
     */
    public final Type findType(final String name) {
        return findType(name, "");
    }

    /**
     * Find type.
     * 
     * @param name the name
     * @param tclass the tclass
     * 
     * @return the type
     */
    public final Type findType(final String name, final String tclass) {
        Type root = null;
        
        if (tclass != null && tclass.length() != 0)
            root = getTypeClass(tclass);
        else
            root = getType("type","type");
        
        return root != null ? root.findType(name) : null;
    }

    /**
     * Load.
     * 
     * @param typeModel the type model
     */
    public final void load(String typeModel) {
        // String bytes use the platform default charset.
        load(new ByteArrayInputStream(typeModel.getBytes()));
    }

    /**
     * Load.
     * 
     * @param typemodelStream the typemodel stream
     */
    public final void load(InputStream typemodelStream) {
        // The name index is cleared only once the document parses as valid. Any exception,
        // including a CoreException from analyseClass, ends here and makes isValid false.
        m_ErrorMsg = null;
        try {
            DocumentEx doc = null;
            doc = new DocumentEx(new InputSource(typemodelStream));

            if (doc != null && doc.isValid()) {
                discard();
                analyseModel(doc);
            }                
            else
                throwException(Messages.TypeModel_6);
            
        }
        catch (Exception e) {
            m_ErrorMsg = e.getMessage();
        }
    }

    /**
     * Load.
     * 
     * @param model the model
     */
    public void load(IPVModel model) {
        // Same order as analyseModel, but old names are not discarded and exceptions are not
        // caught.
        copyParent();
        IPVElement e = model.getElementWithID(model.getElementsRootID());
        
        analyze(e, "");
        buildInheritance();
    }
    
    protected void analyze(final IPVElement e, String ns) {

        // A namespace element sets ns for its subtree only, since ns is passed by value.
        if (e.getType().equals(TM_NAMESPACE)) {
            ns = e.getVName();
        }
        else {
            if (e.getType().equals(TM_CLASS) || e.getType().equals(TM_TYPE)) {
                String objid = e.getID().toString();
                
                // A known id updates that type, cloning it first if it comes from the parent. A
                // new id whose identifier is already taken updates the existing type instead, and
                // the new one is dropped.
                if (hasTypeById(objid)) {
                    Type type = getClonedTypeById(objid);
                    type.update(e);
                }
                else {
                    Type type = new Type(e, ns, this);
                    if (getType(type.getIdentifier()) != null) {
                        type = getClonedType(type.getIdentifier());
                        type.update(e);
                    }
                    else
                        addType(type);
                }
            }
        }

        List<IPVElement> elems = ModelLogic.getOrderedChildren(e);

        for (IPVElement element : elems)
            analyze(element, ns);
    }
    
    /**
     * Discard.
     */
    public final void discard() {
        // Only the name index is cleared. Types in the id map stay and are updated in place when a
        // reload meets the same object ids.
        m_Types.clear();
    }

    /**
     * Analyse model.
     * 
     * @param doc the doc
     * 
     * @throws CoreException the core exception
     */
    private final void analyseModel(DocumentEx doc) throws CoreException {
        copyParent();
        analyseNode(doc.getRootNode(), "");
        buildInheritance();
    }
    
    /**
     * Clones every parent type so that buildInheritance and later updates work on local copies.
     * getClonedTypeById already registers the clone, so the second put stores the same object.
     */
    private void copyParent() {
        if (m_Parent != null) {
            Iterator<Type> iter = m_Parent.getTypes().iterator();
            while (iter.hasNext()) {
                Type type = iter.next();
                Type inheritedType = getClonedTypeById(type.getObjId());
                addType(inheritedType);
            }
        }
    }
    
    private void buildInheritance() {

        // A snapshot is iterated because getClonedTypeById may add to m_TypeIdMap while the loop
        // runs.
        Type[] types = m_TypeIdMap.values().toArray(new Type[m_TypeIdMap.size()]);
        
        for (Type type : types) {
            final String bid = type.getBaseTypeId();
            if (hasTypeById(bid)) {
                Type base = getClonedTypeById(bid);
                base.addDerivedType(type.getObjId());
            }    
        }
        
        // Duplicate identifiers are logged and the one iterated last wins; HashMap order decides
        // which.
        m_Types.clear();
        
        Iterator<Type> iter = m_TypeIdMap.values().iterator();
        while (iter.hasNext()) {
            Type type = iter.next();
            String id = type.getIdentifier();

            if (m_Types.containsKey(id)) {
                Logger.log(MessageFormat.format(Messages.TypeModel_5, id));
            }

            m_Types.put(id, type);
        }

    }
    
    /**
     * Analyse node.
     * 
     * @param node the node
     * 
     * @throws CoreException the core exception
     */
    private final void analyseNode(final Node node, final String ns) throws CoreException { 
        // Packages and classes appear as "ownedMember" or "packagedElement" elements, and classes
        // also as "nestedClassifier". All other nodes are only walked through.
        String name = NodeEx.getName(node);
        String type = hasAttribute(node, "type") ? getAttribute(node, "type") : "";
        
        if ((name.equals("ownedMember") || name.equals("packagedElement")) && type.equals("uml:Package")) {
            analysePackage(node, ns);
        }
        else {
            if ((name.equals("ownedMember") || name.equals("packagedElement")) && type.equals("uml:Class")) {
                analyseClass(node, ns);
            }
            else {
                if (name.equals("nestedClassifier") && type.equals("uml:Class"))
                    analyseClass(node, ns);
                else {

                    NodeList children = node.getChildNodes();
                    for (int i = 0; i < children.getLength(); i++) {
                        analyseNode(children.item(i), ns);
                    }
                }
            }
        }
    }
    
    /**
     * Analyse package.
     * 
     * @param node the node
     * 
     * @throws CoreException the core exception
     */
    private final void analysePackage(final Node node, String ns) throws CoreException {
        String new_ns = ns;

        // Stereotypes are scanned before any child is analysed, since one may follow the classes
        // it governs. "namespace" makes the package's own name the namespace of its content;
        // "ignore" skips the whole package with its subpackages.
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            NodeEx child = new NodeEx(children.item(i));
            
            if ((child.getName().equals("ownedMember") || child.getName().equals("packagedElement")) && hasAttribute(child, "name") && hasAttribute(child, "type") && getAttribute(child, "type").equals("uml:Stereotype")) {
                String name = getAttribute(child, "name");
                
                if (name.equals("namespace")) {
                    if (hasAttribute(node, "name")) {
                        new_ns = getAttribute(node, "name");
                    }
                }
                else
                    if (name.equals("ignore"))
                        return;
            }
        }
        
        for (int i = 0; i < children.getLength(); i++) {
            analyseNode(children.item(i), new_ns);
        }
    }
    
    /**
     * Analyse class.
     * 
     * @param node the node
     * @param ns the ns
     * 
     * @throws CoreException the core exception
     */
    private final void analyseClass(final Node node, final String ns) throws CoreException {
        // A class without an id aborts the whole load with a CoreException.
        if (!hasAttribute(node, "id"))
            throwException(MessageFormat.format(Messages.TypeModel_31, node.getNodeName()));

        NodeEx nx = new NodeEx(node);
        String objid = getAttribute(node, "id");

        if (hasTypeById(objid)) {
            Type type = getClonedTypeById(objid);
            type.update(nx);
        }
        else {
            Type type = new Type(nx, ns, this);
            if (getType(type.getIdentifier()) != null) {
                type = getClonedType(type.getIdentifier());
                type.update(nx);
            }
            else
                addType(type);
        }
        
        // Nested classes keep the namespace of the enclosing class.
        NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            analyseNode(children.item(i), ns);
        }
    }

    protected void addType(Type type)
    {
        // Only the id index is updated; the name index follows in buildInheritance. A second type
        // with the same id replaces the first.
        m_TypeIdMap.put(type.getObjId(), type);
                
    }
    
    protected Type remType(Type type) 
    {
        m_Types.remove(type.getIdentifier());
        // Removes from both indexes and returns the removed entry, or null.
        type = m_TypeIdMap.remove(type.getObjId());
        
        return type;
    }
}
