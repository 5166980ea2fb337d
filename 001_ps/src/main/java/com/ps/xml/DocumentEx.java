package com.ps.xml;

import com.ps.consul.eclipse.core.model.ModelConstants;
import com.ps.object.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Wrapper class to XML Document.
 */
public class DocumentEx
{

    private Document m_Doc = null;

    /**
     * A new factory and builder is created on each call. Each call also raises the process-wide
     * entity expansion limit to at least 1,000,000.
     */
    private static DocumentBuilder getBuilder() throws ParserConfigurationException
    { 
        setEntityExpansionLimit(1000000);
        DocumentBuilderFactory fac = DocumentBuilderFactory.newInstance();
        fac.setNamespaceAware(true);
        // external entities are not resolved
        fac.setFeature("http://xml.org/sax/features/external-general-entities", false);
        fac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder db = fac.newDocumentBuilder();
        return db;
    }

    /**
     * Raise the system wide entity expansion limit to at least the given value.
     * 
     * @param limit minimal entity expansion limit
     */
    private static void setEntityExpansionLimit(int limit)
    {
        String prop = System.getProperty("entityExpansionLimit");
        // If the property is present but not an integer, NumberFormatException propagates out of
        // getBuilder() and every parse. The limit is only ever raised: a value of 5000000 is kept.
        int curlimit = prop == null ? 0 : Integer.parseInt(prop);

        if (curlimit < limit)
        {
            System.setProperty("entityExpansionLimit", String.valueOf(limit));
        }
    }

    /**
     * Used only for saving. If the root uses prefix "cm" with the model namespace but lacks an
     * xmlns:cm attribute, a copy with that declaration added is serialized instead. The held
     * document is never changed.
     */
    private Document applyNameSpace(Document doc)
    {
        Document result = doc;
        // Under DOM, a Document node reports a null namespace URI, so this test in effect only
        // checks that the document has children.
        String uri = doc.getNamespaceURI();
        boolean children = doc.hasChildNodes();
       
        if (uri == null && children)
        {
            // If the first child is not the root element (for example a leading comment), its URI
            // is null, so the document is returned unchanged.
            Node root = doc.getFirstChild();

            uri = root.getNamespaceURI();

            String prefix = root.getPrefix();

            NamedNodeMap attributes = root.getAttributes();
            
            if (ModelConstants.MODEL_NAMESPACE.equals(uri) && "cm".equals(prefix)
                    && attributes.getNamedItem("xmlns:cm") == null)
            {
                try
                {
                    result = getBuilder().newDocument();

                    Node imported = result.importNode(root, true);

                    ((Element) imported).setAttribute("xmlns:cm",
                            ModelConstants.MODEL_NAMESPACE);
                    
                    result.appendChild(imported);
                }
                catch (ParserConfigurationException e)
                {
                    // If a new document cannot be built, the original is serialized as is.
                    result = doc;
                    Logger.log(e);
                }
            }
        }
        return result;
    }

    /**
     * Use create() or load() to create a document.
     */
    public DocumentEx()
    {
    }
    
    public DocumentEx(Document doc)
    {
        m_Doc = doc;
    }

    /**
     * Create a document ex from a given inputstream.
     * 
     * @param stream Stream with XML
     * @throws ParserConfigurationException Parsing problem
     * @throws SAXException Parsing problem
     * @throws IOException Parsing problem
     */
    public DocumentEx(InputStream stream) throws ParserConfigurationException,
            SAXException,
            IOException
    {
        load(stream);
    }

    /**
     * Create a document ex from a given xml string.
     * 
     * @param source Parser Input Source containing an XML string
     * @throws ParserConfigurationException Parser Problem
     * @throws SAXException Parser Problem
     * @throws IOException Parser Problem
     */
    public DocumentEx(InputSource source) throws ParserConfigurationException,
            SAXException,
            IOException
    {
        load(source);
    }

    /**
     * Create a document ex from a given xml string.
     * 
     * @param s XML String
     * @throws ParserConfigurationException
     * @throws SAXException
     * @throws IOException
     */
    public DocumentEx(String s) throws ParserConfigurationException,
            SAXException,
            IOException
    {
        // For a null string, no document is loaded, so isValid() stays false. The string is
        // parsed as characters, without encoding it to bytes first.
        if (s != null)
        {
            InputSource source = new InputSource(new StringReader(s));
            load(source);
        }
    }

    /**
     * Check if the document is valid.
     * 
     * @return true if the Document is valid
     */
    public boolean isValid()
    {
        // Only reports whether a document is loaded or set; no schema or DTD validation is done.
        if (m_Doc != null)
        {
            return true;
        }
        return false;
    }

    /**
     * Get the XML Document.
     * 
     * @return XML Document
     */
    public Document getDoc()
    {
        return m_Doc;
    }
    
    /**
     * Create a new empty document.
     * 
     * @throws ParserConfigurationException
     */
    public void create() throws ParserConfigurationException
    {
        m_Doc = getBuilder().newDocument();
    }

    /**
     * Create a document ex from a given inputstream.
     * 
     * @param stream Stream with XML
     * @throws ParserConfigurationException Parsing problem
     * @throws SAXException Parsing problem
     * @throws IOException Parsing problem
     */
    public void load(InputStream stream) throws ParserConfigurationException,
            SAXException,
            IOException
    {
        if (stream != null)
        {
            m_Doc = getBuilder().parse(stream);
        }
    }

    /**
     * Create a document ex from a given xml string.
     * 
     * @param source Parser Input Source containing an XML string
     * @throws ParserConfigurationException Parser Problem
     * @throws SAXException Parser Problem
     * @throws IOException Parser Problem
     */
    public void load(InputSource source) throws ParserConfigurationException,
            SAXException,
            IOException
    {
        if (source != null)
        {
            m_Doc = getBuilder().parse(source);
        }
    }

    /**
     * Save the XML Document to an outputstream.
     * 
     * @param out ouput stream
     * @throws IOException Parser Problem
     */
    public void save(OutputStream out) throws IOException
    {
        javax.xml.transform.TransformerFactory fac = javax.xml.transform.TransformerFactory.newInstance();
        
        Transformer trans = null;
        try
        {
            trans = fac.newTransformer();
            
            // Both save methods serialize through applyNameSpace, so the output may carry a
            // namespace declaration that getDoc() lacks.
            Source src = new DOMSource(applyNameSpace(m_Doc));
            
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            
            Result dest = new StreamResult(bo);
            
            trans.transform(src, dest);

            // The bytes are written as the transformer encoded them. On a transformer error, the
            // error is logged and nothing is written.
            bo.writeTo(out);
        }
        catch (TransformerConfigurationException e)
        {
            Logger.log(e);
        }
        catch (TransformerException e)
        {
            Logger.log(e);
        }

        
    }

    /**
     * Save to a string buffer.
     * 
     * @param buf String buffer to save to
     * @throws TransformerException Problem creating the transformers
     */
    public void save(StringBuffer buf) throws TransformerException
    {
        javax.xml.transform.TransformerFactory fac = javax.xml.transform.TransformerFactory.newInstance();

        Transformer trans = fac.newTransformer();

        Source src = new DOMSource(applyNameSpace(m_Doc));
        
        StringWriter sw = new StringWriter();

        Result dest = new StreamResult(sw);

        trans.transform(src, dest);

        buf.append(sw.getBuffer());
    }

    /**
     * Get the root node of the document.
     * 
     * @return root node or null if there is no document
     */
    public Node getRootNode()
    {
        Node root = null;
        if (m_Doc != null)
        {
            root = m_Doc.getDocumentElement();
        }
        return root;
    }

    /**
     * Set the root Node
     * 
     * @param node new root node
     * @return old root node if it was existing
     */
    public Node setRootNode(Node node)
    {
        // Requires a loaded document. Under DOM, the node must have been created by this document
        // (e.g. via createNode); otherwise appendChild throws.
        Node old = getRootNode();
        if (old != null)
        {
            m_Doc.removeChild(old);
        }
        m_Doc.appendChild(node);
        return old;
    }

    /**
     * Create a node with the given name.
     * 
     * @param name name of the node
     * @return node
     */
    public Node createNode(String name)
    {
        return m_Doc.createElement(name);
    }

    /**
     * Create an ID node with the given name.
     * 
     * @param name name of the node
     * @return node
     */
    public Node createIDNode(String name)
    {
        Node node = createNode(name);
        NodeEx.setID(node, new ID());
        return node;
    }

    /**
     * Find a node with the given ID
     * 
     * @param id ID to find
     * @return Node with the ID or null
     */
    public Node find(ID id)
    {
        // Under DOM, getElementById only finds elements whose attribute is known to be of type ID.
        // Returns null when no document is loaded.
        Node node = null;
        if (m_Doc != null)
        {
            node = m_Doc.getElementById(id.toString());
        }
        return node;
    }
    
    public Node createNsNode(String prefix, String uri)
    {
        // The element is created by this document but not attached to it; it only carries the
        // xmlns declaration for the given prefix. Requires a loaded document.
        Element nsctx = getDoc().createElement("nsctx");
        nsctx.setAttribute("xmlns:" + prefix, uri);
        return nsctx;
    }

    /**
     * Convert the document to a string representation.
     * @return string representing the document
     */
    @Override
    public String toString()
    {
        // Returns "" when saving throws; the error is logged.
        String res = "";
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try
        {
            save(stream);
            res = stream.toString();
        }
        catch (Exception e)
        {
            Logger.log(e);
        }
        return res;
    }
}
