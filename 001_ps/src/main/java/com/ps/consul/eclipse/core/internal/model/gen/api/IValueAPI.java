package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVRestrictable;
import com.ps.xml.ID;

import java.util.Map;

/**
 * Generated 'value' element interface.
 * <p>
 * Gives a type for the following content, where it ontains either a type or a set of element references as a content
 * </p>
 * Generated from XML Type 'value' for namespace com.ps.consul.core
 */
public interface IValueAPI extends IPVRestrictable {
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
     * Returns the value of the attribute 'type'.
     * <p>
     * Here type is specified to quantify the expression boolean maybe, number, text?
     * </p>
     *
     * @return the value of the attribute 'type'
     */
    public String getType();

    /**
     * Determines if the attribute 'type' was explicitly included in the data.
     * <p>
     * Here type is specified to quantify the expression boolean maybe, number, text?
     * </p>
     *
     * @return true if attribute 'type' is specified (present) in the data, false otherwise
     */
    public boolean hasType();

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
