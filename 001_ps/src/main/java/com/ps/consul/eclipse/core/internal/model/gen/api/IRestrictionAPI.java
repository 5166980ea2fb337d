package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVDesc;
import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVNameable;
import com.ps.consul.eclipse.core.model.IPVProperty;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.xml.ID;

import java.util.List;
import java.util.Map;

/**
 * Generated 'restriction' element interface.
 * <p>
 * RSS Restriction Interface
 * </p>
 * Generated from XML Type 'restriction' for namespace com.ps.consul.core
 */
public interface IRestrictionAPI extends IPVNameable {
    /**
     * Returns the value of the attribute 'id'.
     * <p>
     * The ID value that this restriction object defines.
     * </p>
     *
     * @return the value of the attribute 'id'
     */
    public ID getID();

    /**
     * Returns the value of the attribute 'restrictionID'.
     * <p>
     * The ID value of another RestrictionType object that this type inherits from.
     * </p>
     *
     * @return the value of the attribute 'restrictionID'
     */
    public ID getRestrictionID();

    /**
     * Determines if the attribute 'restrictionID' was explicitly included in the data.
     * <p>
     * The ID value of another RestrictionType object that this type inherits from.
     * </p>
     *
     * @return true if attribute 'restrictionID' is specified (present) in the data, false otherwise
     */
    public boolean hasRestrictionID();

    /**
     * Returns the value of the element or attribute 'name'.
     * <p>
     * A name that assists in the identification of the entity.
     * </p>
     *
     * @return the value of the element or attribute 'name'
     */
    public String getName();

    /**
     * Determines if the element or attribute 'name' was explicitly included in the data.
     *
     * @return true if 'name' is specified (present) in the data, false otherwise
     */
    public boolean hasName();


// Script containament

    /**
     * Return true if this container has the given collection (or more).
     *
     * @return true if has the children, false if not
     */
    public boolean hasScriptList();

    /**
     * Get the list of IScript children
     *
     * @return an unmodifiable List of IScript. will never return null;
     */
    public List<IPVScript> getScriptList();

    /**
     * Does container have script with selector expression?
     *
     * @return true if has script, false if not
     */
    public boolean hasScriptWithID(ID id);

    /**
     * Gets script by selector expression. If none exists returns null
     *
     * @return IPVScript that matches or null if not found
     */
    public IPVScript getScriptWithID(ID id);

    /**
     * Get the first script in sorted order.
     *
     * @return IPVScript found
     */
    public IPVScript getFirstScript();

// Property containament

    /**
     * Return true if this container has the given collection (or more).
     *
     * @return true if has the children, false if not
     */
    public boolean hasPropertyList();

    /**
     * Get the list of IProperty children
     *
     * @return an unmodifiable List of IProperty. will never return null;
     */
    public List<IPVProperty> getPropertyList();

    /**
     * Does container have property with selector expression?
     *
     * @return true if has property, false if not
     */
    public boolean hasPropertyWithID(ID id);

    /**
     * Gets property by selector expression. If none exists returns null
     *
     * @return IPVProperty that matches or null if not found
     */
    public IPVProperty getPropertyWithID(ID id);

    /**
     * Get the first property in sorted order.
     *
     * @return IPVProperty found
     */
    public IPVProperty getFirstProperty();

    /**
     * Does container have property with given name (ignore namespace)?
     *
     * @return true if has property, false if not
     */
    public boolean hasPropertyWithName(String name);

    /**
     * Gets property by name. If none exists returns null, may give unexpected result since multiple properties
     * may have same name but different namespaces
     *
     * @return IPVProperty that matches or null if not found
     */
    public IPVProperty getPropertyWithName(String name);
// Desc containament

    /**
     * Return true if this container has the given collection (or more).
     *
     * @return true if has the children, false if not
     */
    public boolean hasDescList();

    /**
     * Get the list of IDesc children
     *
     * @return an unmodifiable List of IDesc. will never return null;
     */
    public List<IPVDesc> getDescList();

    /**
     * Does container have desc with selector expression?
     *
     * @return true if has desc, false if not
     */
    public boolean hasDescWithID(ID id);

    /**
     * Gets desc by selector expression. If none exists returns null
     *
     * @return IPVDesc that matches or null if not found
     */
    public IPVDesc getDescWithID(ID id);

    /**
     * Get the first desc in sorted order.
     *
     * @return IPVDesc found
     */
    public IPVDesc getFirstDesc();

    /**
     * Returns reference to model interface
     *
     * @return IPVModel of this document
     */
    public IPVModel getModelContainer();

    /**
     * Returns reference to parent of this interface, null if this interface was parent
     *
     * @return IPVIdentifiable container/parent of this interface
     */
    public IPVIdentifiable getParentContainer();

    /**
     * Returns reference to cache map of id - object for descendents
     *
     * @return Map containing fast lookup cache of id to object references
     */
    public Map<Object, Object> getCache();

    /**
     * Appends generated XML to existing DOM node or newly generated dom object.
     * @param node -- pass in null if a new node is desired.
     **/
    public void toXML(org.w3c.dom.Node node);

    /**
     * Replaces string buffer content with generated xml. Encoding default is used.
     * @param buf -- object to fill with xml
     */
    public void toXMLString(StringBuffer buf);

    /**
     * Replaces string buffer content with generated xml. Encoding is passed in.
     * @param buf -- object to fill with xml
     * @param enc - encoding needed for conversion
     */
    public void toXMLString(StringBuffer buf, String enc)
        throws java.io.UnsupportedEncodingException;

    /**
     * Writes generated XML to existing stream using default encoding.
     * @param out -- this is where the xml sits after this method call.
     **/
    public void toXMLStream(java.io.OutputStream out) throws java.io.IOException;

    /**
     * Writes generated XML to existing stream passing in the encoding.
     * @param out -- this is where the xml sits after this method call.
     * @param enc - encoding needed for conversion
     **/
    public void toXMLStream(java.io.OutputStream out, String enc)
        throws java.io.IOException;
}
