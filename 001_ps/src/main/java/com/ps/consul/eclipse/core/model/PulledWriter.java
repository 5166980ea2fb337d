/*
 * Serializes an IPVModel tree into an indented, namespaced XML document through an XmlPull
 * XmlSerializer. A constructor prepares the serializer in one of three ways: over a stream it is
 * given, over a file stream it opens itself, or as a serializer the caller supplies. The public
 * write then emits the document by recursing through the private write overloads, one per model
 * node type. Each overload opens a tag, adds the attributes the node has, writes its children and
 * closes the tag. The serializer and stream fields are shared state that write clears on every
 * path, so an instance produces at most one document.
 */
package com.ps.consul.eclipse.core.model;


import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class PulledWriter {
    /**
     * Namespace in which every element and every attribute of the output is written; write binds
     * it to the cm prefix, so attributes also appear prefixed, for example cm:id.
     */
    private static final String MODEL_NAMESPACE = "http://www.pure-systems.com/consul/model";
    /**
     * Property name of the XmlPull serializer indentation feature. Each constructor sets it to two
     * spaces so that nested tags go on indented lines. setProperty throws IllegalStateException if
     * the serializer does not support it.
     */
    private static final String FEATURE_SERIALIZER_INDENTATION = "http://xmlpull.org/v1/doc/properties.html#serializer-indentation";
    
    /**
     * Serializer used by the next write call. It is null once write has run, which makes any later
     * call return false.
     */
    private XmlSerializer m_Serializer;
    /**
     * Stream the serializer writes to, which write closes. It stays null when the instance wraps a
     * caller-supplied serializer, so write then closes nothing.
     */
    private OutputStream  m_Stream;
    
    /**
     * Opens the file and passes the stream on as owned, so if serializer setup fails the file
     * stream is closed before the exception propagates. FileNotFoundException comes from opening
     * the file and reaches the caller directly.
     */
    public PulledWriter(File file) 
        throws IllegalArgumentException,IllegalStateException,FileNotFoundException,IOException,XmlPullParserException 
    {
        this(new FileOutputStream(file),true);
    }
    
    /**
     * Wraps a caller's stream without owning it, so a failed setup leaves the stream open for the
     * caller. A successful write still closes it.
     */
    public PulledWriter(OutputStream stream)
        throws IllegalArgumentException,IllegalStateException,IOException,XmlPullParserException
    {
        this(stream,false);
    }
    
    /**
     * Builds and configures the serializer. owned says whether this instance opened the stream and
     * must therefore close it if setup fails.
     */
    private PulledWriter(OutputStream stream,boolean owned)
        throws IllegalArgumentException,IllegalStateException,IOException,XmlPullParserException
    {
        m_Serializer = null;
        m_Stream = null;
        
        // ready becomes true only after the factory, setProperty and setOutput have all succeeded,
        // so the finally block can tell a completed setup from one that threw part way.
        boolean ready = false;
        try {
            XmlPullParserFactory factory   = XmlPullParserFactory.newInstance();
            XmlSerializer        serializer = factory.newSerializer();
            
            serializer.setProperty(FEATURE_SERIALIZER_INDENTATION,"  ");
            // This UTF-8 matches the encoding that write declares in startDocument, so the XML
            // declaration states the encoding the bytes are actually written in.
            serializer.setOutput(stream,"UTF-8");
            
            m_Serializer = serializer;
            m_Stream     = stream;
            ready = true;
        }
        finally {
            // Only a stream opened by the File constructor is closed here. A failure to close is
            // swallowed so that the setup exception is the one that propagates.
            if (!ready && owned) {
                try {
                    stream.close();
                }
                catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * Uses a serializer whose output the caller has already set. No stream is kept, so write ends
     * the document but closes nothing and leaves any further handling of the output to the caller.
     */
    public PulledWriter(XmlSerializer serializer) {
        m_Serializer = null;
        m_Stream     = null;
        
        serializer.setProperty(FEATURE_SERIALIZER_INDENTATION,"  ");
        m_Serializer = serializer;
    }

    /**
     * Writes the whole model as one document and returns true on success. Any exception from the
     * serializer or the model is caught, the stream is closed, and false is returned. The finally
     * block clears both fields on every path, so a second call finds no serializer and returns
     * false without writing anything.
     */
    public boolean write(IPVModel model) {
        boolean res = false;
        
        try {
            if (m_Serializer != null) {
                m_Serializer.startDocument("UTF-8",null);
                // The prefix is declared before the root tag opens, so it binds on the root
                // element and every nested tag reuses cm instead of declaring the namespace again.
                m_Serializer.setPrefix("cm",MODEL_NAMESPACE);
                write(m_Serializer,model);
                m_Serializer.endDocument();
                // The stream is closed here whether it came from a File or from the caller. This
                // happens only after endDocument has written out the closing tags.
                if (m_Stream != null) {
                    m_Stream.close();
                }
                // res is set only once the document is complete and the stream is closed. An
                // exception thrown before this point leaves it false, so the catch always returns
                // false.
                res = true;
            }
        }
        catch (Exception e) {
            // Closing after a failure releases the file handle, but the output may then hold only
            // part of the document.
            if (m_Stream != null) {
                try {
                    m_Stream.close();
                }
                catch (IOException ce) {
                }
            }
            return res;
        }
        finally {
            // Both fields are cleared on success and failure alike, which is what makes the writer
            // single-use.
            m_Serializer = null;
            m_Stream     = null;
        }
        
        return res;
    }
    
    /**
     * Writes the root consulmodel element and everything under it. The optional id, version and
     * type attributes must come before any child tag, because the serializer rejects attributes
     * once element content has started. Children follow in a fixed order: head, holding the
     * model's properties and descriptions, then restrictions, then elements. For example, a model
     * with only an id and all lists empty gives cm:consulmodel cm:id, containing a cm:head with
     * empty cm:properties and cm:desc, followed by empty cm:restrictions and cm:elements.
     */
    private void write(XmlSerializer serializer,IPVModel model) throws Exception {
        serializer.startTag(MODEL_NAMESPACE,"consulmodel");
        if (model.getID() != null) {
            // Values go to the serializer as they are: it escapes them itself.
            serializer.attribute(MODEL_NAMESPACE,"id",model.getID().toString());
        }
        if (model.getVersion() != null) {
            serializer.attribute(MODEL_NAMESPACE,"version",model.getVersion().toString());
        }
        if (model.getType() != null) {
            serializer.attribute(MODEL_NAMESPACE,"type",model.getType().toString());
        }
        
        // The braces after each startTag only mark what lies inside that tag and do nothing at run
        // time. Wrapper tags such as head, properties and desc are always written, so an empty
        // list gives an empty element rather than a missing one.
        serializer.startTag(MODEL_NAMESPACE,"head"); {
            serializer.startTag(MODEL_NAMESPACE,"properties"); {
                Iterator<IPVProperty> propertyIter = model.getPropertyList().iterator();
                
                while (propertyIter.hasNext()) {
                    IPVProperty item = propertyIter.next();
                    
                    write(serializer,item);
                }
            }
            serializer.endTag(MODEL_NAMESPACE,"properties");
        
            serializer.startTag(MODEL_NAMESPACE,"desc"); {
                Iterator<IPVDesc> descIter = model.getDescList().iterator();
                
                while (descIter.hasNext()) {
                    IPVDesc item = descIter.next();
                    
                    write(serializer,item);
                }
            }
            serializer.endTag(MODEL_NAMESPACE,"desc");
        }
        serializer.endTag(MODEL_NAMESPACE,"head");
    
        serializer.startTag(MODEL_NAMESPACE,"restrictions"); {
            Iterator<IPVRestSet> restSetIter = model.getRestSetList().iterator();
            
            while (restSetIter.hasNext()) {
                IPVRestSet item = restSetIter.next();
                
                write(serializer,item);
            }
        }
        serializer.endTag(MODEL_NAMESPACE,"restrictions");
        
        serializer.startTag(MODEL_NAMESPACE,"elements"); {
            // rootid is added right after the elements tag opens and before any element child.
            // That is the only point at which the serializer still accepts an attribute for that
            // tag.
            if (model.hasElementsRootID()) {
                serializer.attribute(MODEL_NAMESPACE,"rootid",model.getElementsRootID().toString());
            }
            
            Iterator<IPVElement> elementIter = model.getElementList().iterator();
            
            while (elementIter.hasNext()) {
                IPVElement item = elementIter.next();
                
                write(serializer,item);
            }
        }
        serializer.endTag(MODEL_NAMESPACE,"elements");
        
        serializer.endTag(MODEL_NAMESPACE,"consulmodel");
    }
    
    /**
     * Writes one restset element, with each restriction as a direct child and no wrapper tag
     * around them.
     */
    private void write(XmlSerializer serializer,IPVRestSet restSet) throws Exception {
        serializer.startTag(MODEL_NAMESPACE,"restset"); {
            if (restSet.getID() != null) {
                serializer.attribute(MODEL_NAMESPACE,"id",restSet.getID().toString());
            }
            if (restSet.hasRestrictionID()) {
                serializer.attribute(MODEL_NAMESPACE,"restriction",restSet.getRestrictionID().toString());
            }
            // Boolean attributes here and in the property writer are written only when true. Their
            // value is therefore always the string true, and a missing attribute stands for false.
            if (restSet.isConstraint()) {
                serializer.attribute(MODEL_NAMESPACE,"constraint",Boolean.toString(restSet.isConstraint()));
            }
            
            Iterator<IPVRestriction> restrictionIter = restSet.getRestrictionList().iterator();
            
            while (restrictionIter.hasNext()) {
                IPVRestriction item = restrictionIter.next();
                
                write(serializer,item);
            }
        }
        serializer.endTag(MODEL_NAMESPACE,"restset");
    }
    
    /**
     * Writes a restriction: its attributes first, then its scripts as direct children, then the
     * properties and desc wrappers. All the attribute checks must stay above the first child tag.
     */
    private void write(XmlSerializer serializer,IPVRestriction restriction) throws Exception {
        serializer.startTag(MODEL_NAMESPACE,"restriction"); {
            if (restriction.getID() != null) {
                serializer.attribute(MODEL_NAMESPACE,"id",restriction.getID().toString());
            }
            if (restriction.hasRestrictionID()) {
                serializer.attribute(MODEL_NAMESPACE,"restriction",restriction.getRestrictionID().toString());
            }
            if (restriction.hasName()) {
                serializer.attribute(MODEL_NAMESPACE,"name",restriction.getName());
            }
            Iterator<IPVScript> scriptIter = restriction.getScriptList().iterator();
            
            while (scriptIter.hasNext()) {
                IPVScript item = scriptIter.next();
                
                write(serializer,item);
            }
            
            serializer.startTag(MODEL_NAMESPACE,"properties"); {
                Iterator<IPVProperty> propertyIter = restriction.getPropertyList().iterator();
                
                while (propertyIter.hasNext()) {
                    IPVProperty item = propertyIter.next();
                    
                    write(serializer,item);
                }
            }
            serializer.endTag(MODEL_NAMESPACE,"properties");
        
            serializer.startTag(MODEL_NAMESPACE,"desc"); {
                Iterator<IPVDesc> descIter = restriction.getDescList().iterator();
                
                while (descIter.hasNext()) {
                    IPVDesc item = descIter.next();
                    
                    write(serializer,item);
                }
            }
            serializer.endTag(MODEL_NAMESPACE,"desc");
        }
        serializer.endTag(MODEL_NAMESPACE,"restriction");
    }

    /**
     * Writes an element node. id and class are guarded by null checks, while restriction, name,
     * type, default and constraint use the has methods. Relations groups follow as direct
     * children, then the properties, vname and desc wrappers in that fixed order.
     */
    private void write(XmlSerializer serializer,IPVElement element) throws Exception {
        serializer.startTag(MODEL_NAMESPACE,"element"); {
            if (element.getID() != null) {
                serializer.attribute(MODEL_NAMESPACE,"id",element.getID().toString());
            }
            if (element.hasRestrictionID()) {
                serializer.attribute(MODEL_NAMESPACE,"restriction",element.getRestrictionID().toString());
            }
            if (element.hasName()) {
                serializer.attribute(MODEL_NAMESPACE,"name",element.getName());
            }
            if (element.hasType()) {
                serializer.attribute(MODEL_NAMESPACE,"type",element.getType().toString());
            }
            if (element.getKlass() != null) {
                serializer.attribute(MODEL_NAMESPACE,"class",element.getKlass().toString());
            }
            if (element.hasDefault()) {
                serializer.attribute(MODEL_NAMESPACE,"default",element.getDefault().toString());
            }
            if (element.hasConstraintID()) {
                serializer.attribute(MODEL_NAMESPACE,"constraint",element.getConstraintID().toString());
            }
            
            Iterator<IPVRelations> relationsIter = element.getRelationsList().iterator();
            
            while (relationsIter.hasNext()) {
                IPVRelations item = relationsIter.next();
                
                write(serializer,item);
            }
            
            serializer.startTag(MODEL_NAMESPACE,"properties"); {
                Iterator<IPVProperty> propertyIter = element.getPropertyList().iterator();
                
                while (propertyIter.hasNext()) {
                    IPVProperty item = propertyIter.next();
                    
                    write(serializer,item);
                }
            }
            serializer.endTag(MODEL_NAMESPACE,"properties");
            
            // Variant names go through the IPVVName overload, which emits mimedesc tags just like
            // descriptions do, so only the surrounding vname wrapper tells the two apart in the
            // output.
            serializer.startTag(MODEL_NAMESPACE,"vname"); {
                Iterator<IPVVName> vNameIter = element.getVNameList().iterator();
                
                while (vNameIter.hasNext()) {
                    IPVVName item = vNameIter.next();
                    
                    write(serializer,item);
                }
            }
            serializer.endTag(MODEL_NAMESPACE,"vname");
            
            serializer.startTag(MODEL_NAMESPACE,"desc"); {
                Iterator<IPVDesc> descIter = element.getDescList().iterator();
                
                while (descIter.hasNext()) {
                    IPVDesc item = descIter.next();
                    
                    write(serializer,item);
                }
            }
            serializer.endTag(MODEL_NAMESPACE,"desc"); 
        }
        serializer.endTag(MODEL_NAMESPACE,"element");
    }
    
    /**
     * Produces the same mimedesc layout as the IPVDesc overload: the identifying and mime
     * attributes, then the content as element text.
     */
    private void write(XmlSerializer serializer,IPVVName vName) throws Exception {
        serializer.startTag(MODEL_NAMESPACE,"mimedesc"); {
            if (vName.getID() != null) {
                serializer.attribute(MODEL_NAMESPACE,"id",vName.getID().toString());
            }
            if (vName.hasRestrictionID()) {
                serializer.attribute(MODEL_NAMESPACE,"restriction",vName.getRestrictionID().toString());
            }
            if (vName.getMimeType() != null) {
                serializer.attribute(MODEL_NAMESPACE,"mimetype",vName.getMimeType().toString());
            }
            if (vName.hasLang()) {
                serializer.attribute(MODEL_NAMESPACE,"lang",vName.getLang().toString());
            }
            if (vName.hasEncoding()) {
                serializer.attribute(MODEL_NAMESPACE,"encoding",vName.getEncoding().toString());
            }
            if (vName.hasContent()) {
                serializer.text(vName.getContent());
            }
        }
        serializer.endTag(MODEL_NAMESPACE,"mimedesc");
    }
    
    /**
     * Writes a relations group with its class attribute and each relation as a direct child.
     */
    private void write(XmlSerializer serializer,IPVRelations relations) throws Exception {
        serializer.startTag(MODEL_NAMESPACE,"relations"); {
            if (relations.getID() != null) {
                serializer.attribute(MODEL_NAMESPACE,"id",relations.getID().toString());
            }
            if (relations.getKlass() != null) {
                serializer.attribute(MODEL_NAMESPACE,"class",relations.getKlass().toString());
            }
            
            Iterator<IPVRelation> relationIter = relations.getRelationList().iterator();
            
            while (relationIter.hasNext()) {
                IPVRelation item = relationIter.next();
                
                write(serializer,item);
            }
        }
        serializer.endTag(MODEL_NAMESPACE,"relations");
    }
    
    /**
     * Writes one relation. Its targets become direct children, followed by the properties and desc
     * wrappers.
     */
    private void write(XmlSerializer serializer,IPVRelation relation) throws Exception {
        serializer.startTag(MODEL_NAMESPACE,"relation"); {
            if (relation.getID() != null) {
                serializer.attribute(MODEL_NAMESPACE,"id",relation.getID().toString());
            }
            if (relation.hasRestrictionID()) {
                serializer.attribute(MODEL_NAMESPACE,"restriction",relation.getRestrictionID().toString());
            }
            if (relation.hasName()) {
                serializer.attribute(MODEL_NAMESPACE,"name",relation.getName());
            }
            if (relation.hasType()) {
                serializer.attribute(MODEL_NAMESPACE,"type",relation.getType().toString());
            }
            if (relation.hasRange()) {
                serializer.attribute(MODEL_NAMESPACE,"range",relation.getRange().toString());
            }
            
            Iterator<IPVTarget> targetIter = relation.getTargetList().iterator();
            
            while (targetIter.hasNext()) {
                IPVTarget item = targetIter.next();
                
                write(serializer,item);
            }
            
            serializer.startTag(MODEL_NAMESPACE,"properties"); {
                Iterator<IPVProperty> propertyIter = relation.getPropertyList().iterator();
                
                while (propertyIter.hasNext()) {
                    IPVProperty item = propertyIter.next();
                    
                    write(serializer,item);
                }
            }
            serializer.endTag(MODEL_NAMESPACE,"properties");
            
            serializer.startTag(MODEL_NAMESPACE,"desc"); {
                Iterator<IPVDesc> descIter = relation.getDescList().iterator();
                
                while (descIter.hasNext()) {
                    IPVDesc item = descIter.next();
                    
                    write(serializer,item);
                }
            }
            serializer.endTag(MODEL_NAMESPACE,"desc"); 
        }
        serializer.endTag(MODEL_NAMESPACE,"relation");
    }
    
    /**
     * A target has at most the id and restriction attributes, and its content becomes the element
     * text. A null content gives an empty target tag.
     */
    private void write(XmlSerializer serializer,IPVTarget target) throws Exception {
        serializer.startTag(MODEL_NAMESPACE,"target"); {
            if (target.getID() != null) {
                serializer.attribute(MODEL_NAMESPACE,"id",target.getID().toString());
            }
            if (target.hasRestrictionID()) {
                serializer.attribute(MODEL_NAMESPACE,"restriction",target.getRestrictionID().toString());
            }
            if (target.getContent() != null) {
                serializer.text(target.getContent());
            }
        }
        serializer.endTag(MODEL_NAMESPACE,"target");
    }

    /**
     * Writes a property: attributes first, then its values, then the desc wrapper. The values get
     * no wrapper tag of their own. For example, an invisible, fixed property named size comes out
     * as cm:property with cm:invisible, cm:fixed and cm:name set to true, true and size.
     */
    private void write(XmlSerializer serializer,IPVProperty property) throws Exception {
        serializer.startTag(MODEL_NAMESPACE,"property"); {
            if (property.getID() != null) {
                serializer.attribute(MODEL_NAMESPACE,"id",property.getID().toString());
            }
            if (property.hasRestrictionID()) {
                serializer.attribute(MODEL_NAMESPACE,"restriction",property.getRestrictionID().toString());
            }
            if (property.getType() != null) {
                serializer.attribute(MODEL_NAMESPACE,"type",property.getType().toString());
            }
            if (property.isInvisible()) {
                serializer.attribute(MODEL_NAMESPACE,"invisible",Boolean.toString(property.isInvisible()));
            }
            if (property.isInheritable()) {
                serializer.attribute(MODEL_NAMESPACE,"inheritable",Boolean.toString(property.isInheritable()));
            }
            if (property.isFixed()) {
                serializer.attribute(MODEL_NAMESPACE,"fixed",Boolean.toString(property.isFixed()));
            }
            if (property.isReadonly()) {
                serializer.attribute(MODEL_NAMESPACE,"readonly",Boolean.toString(property.isReadonly()));
            }
            if (property.hasContainer()) {
                serializer.attribute(MODEL_NAMESPACE,"container",property.getContainer().toString());
            }
            if (property.hasName()) {
                serializer.attribute(MODEL_NAMESPACE,"name",property.getName().toString());
            }
            if (property.hasRange()) {
                serializer.attribute(MODEL_NAMESPACE,"range",property.getRange().toString());
            }
            {
                Iterator<IPVValue> valueIter = property.getValueList().iterator();
                
                while (valueIter.hasNext()) {
                    IPVValue item = valueIter.next();
                    
                    // Each value is dispatched by its runtime type. Constants become constant
                    // elements and calculations become calculate elements, while a value of any
                    // other IPVValue kind produces no output.
                    if (item instanceof IPVConstant) {
                        write(serializer,(IPVConstant) item);
                    }
                    if (item instanceof IPVCalculate) {
                        write(serializer,(IPVCalculate) item);
                    }
                }
            }
            serializer.startTag(MODEL_NAMESPACE,"desc"); {
                Iterator<IPVDesc> descIter = property.getDescList().iterator();
                
                while (descIter.hasNext()) {
                    IPVDesc item = descIter.next();
                    
                    write(serializer,item);
                }
            }
            serializer.endTag(MODEL_NAMESPACE,"desc");
        }
        serializer.endTag(MODEL_NAMESPACE,"property");
    }
    
    /**
     * Writes a constant value. Its content goes out as element text, so a null content gives an
     * empty constant tag that carries only its attributes.
     */
    private void write(XmlSerializer serializer,IPVConstant constant) throws Exception {
        serializer.startTag(MODEL_NAMESPACE,"constant"); {
            if (constant.getID() != null) {
                serializer.attribute(MODEL_NAMESPACE,"id",constant.getID().toString());
            }
            if (constant.hasRestrictionID()) {
                serializer.attribute(MODEL_NAMESPACE,"restriction",constant.getRestrictionID().toString());
            }
            if (constant.hasType()) {
                serializer.attribute(MODEL_NAMESPACE,"type",constant.getType().toString());
            }
            if (constant.getContent() != null) {
                serializer.text(constant.getContent());
            }
        }
        serializer.endTag(MODEL_NAMESPACE,"constant");
    }
    
    /**
     * Writes a calculate value with its scripts as direct children, followed by a desc wrapper.
     */
    private void write(XmlSerializer serializer,IPVCalculate calculate) throws Exception {
        serializer.startTag(MODEL_NAMESPACE,"calculate"); {
            if (calculate.getID() != null) {
                serializer.attribute(MODEL_NAMESPACE,"id",calculate.getID().toString());
            }
            if (calculate.hasRestrictionID()) {
                serializer.attribute(MODEL_NAMESPACE,"restriction",calculate.getRestrictionID().toString());
            }
            if (calculate.hasType()) {
                serializer.attribute(MODEL_NAMESPACE,"type",calculate.getType().toString());
            }
            
            Iterator<IPVScript> scriptIter = calculate.getScriptList().iterator();
            
            while (scriptIter.hasNext()) {
                IPVScript item = scriptIter.next();
                
                write(serializer,item);
            }
            
            serializer.startTag(MODEL_NAMESPACE,"desc"); {
                Iterator<IPVDesc> descIter = calculate.getDescList().iterator();
                
                while (descIter.hasNext()) {
                    IPVDesc item = descIter.next();
                    
                    write(serializer,item);
                }
            }
            serializer.endTag(MODEL_NAMESPACE,"desc");
        }
        serializer.endTag(MODEL_NAMESPACE,"calculate");
    }
    
    /**
     * Writes a script with its language and type attributes. Its content is passed through
     * toString before it is written as text.
     */
    private void write(XmlSerializer serializer,IPVScript script) throws Exception {
        serializer.startTag(MODEL_NAMESPACE,"script"); {
            if (script.getID() != null) {
                serializer.attribute(MODEL_NAMESPACE,"id",script.getID().toString());
            }
            if (script.hasRestrictionID()) {
                serializer.attribute(MODEL_NAMESPACE,"restriction",script.getRestrictionID().toString());
            }
            if (script.getLanguage() != null) {
                serializer.attribute(MODEL_NAMESPACE,"language",script.getLanguage().toString());
            }
            if (script.hasType()) {
                serializer.attribute(MODEL_NAMESPACE,"type",script.getType().toString());
            }
            if (script.getContent() != null) {
                serializer.text(script.getContent().toString());
            }
        }
        serializer.endTag(MODEL_NAMESPACE,"script");
    }

    /**
     * Writes one description as a mimedesc element with mime type, language and encoding
     * attributes, and the content as text.
     */
    private void write(XmlSerializer serializer,IPVDesc desc) throws Exception {
        serializer.startTag(MODEL_NAMESPACE,"mimedesc"); {
            if (desc.getID() != null) {
                serializer.attribute(MODEL_NAMESPACE,"id",desc.getID().toString());
            }
            if (desc.hasRestrictionID()) {
                serializer.attribute(MODEL_NAMESPACE,"restriction",desc.getRestrictionID().toString());
            }
            if (desc.getMimeType() != null) {
                serializer.attribute(MODEL_NAMESPACE,"mimetype",desc.getMimeType().toString());
            }
            if (desc.hasLang()) {
                serializer.attribute(MODEL_NAMESPACE,"lang",desc.getLang().toString());
            }
            if (desc.hasEncoding()) {
                serializer.attribute(MODEL_NAMESPACE,"encoding",desc.getEncoding().toString());
            }
            if (desc.hasContent()) {
                serializer.text(desc.getContent());
            }
        }
        serializer.endTag(MODEL_NAMESPACE,"mimedesc");
    }

    
    
}
