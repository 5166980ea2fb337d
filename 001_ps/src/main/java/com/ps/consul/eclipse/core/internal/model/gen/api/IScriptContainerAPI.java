package com.ps.consul.eclipse.core.internal.model.gen.api;

import com.ps.consul.eclipse.core.model.IPVIdentifiable;
import com.ps.consul.eclipse.core.model.IPVModel;
import com.ps.consul.eclipse.core.model.IPVScript;
import com.ps.xml.ID;

import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Generated 'sginterface.common.IScriptContainer' element interface.
 * <p>
 * Mimetype/value pair.
 * </p>
 * Generated from XML Type 'sginterface.common.IScriptContainer' for namespace com.ps.consul.core
 */
public interface IScriptContainerAPI extends IAdaptable {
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
