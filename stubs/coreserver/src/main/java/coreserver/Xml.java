package coreserver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Small DOM helpers of the stand-in core server (part of the stand-in, see CoreServer).
 */
final class Xml
{
    private Xml()
    {
    }

    static Document newDocument()
    {
        return builder().newDocument();
    }

    /** The root element, of the given name, of a new document. */
    static Element root(String name)
    {
        Document doc = newDocument();
        Element root = doc.createElement(name);
        doc.appendChild(root);
        return root;
    }

    static Document parse(InputStream in) throws IOException, SAXException
    {
        return builder().parse(in);
    }

    static Document parse(File file) throws IOException, SAXException
    {
        return builder().parse(file);
    }

    static Document parse(String text) throws IOException, SAXException
    {
        return parse(new ByteArrayInputStream(text.getBytes("UTF-8")));
    }

    private static DocumentBuilder builder()
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder();
        }
        catch (ParserConfigurationException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** Writes a node without a declaration and without added whitespace. */
    static String toString(Node node)
    {
        return write(node, false);
    }

    /** Writes a document with its XML declaration. */
    static String toDocumentString(Node node)
    {
        return write(node, true);
    }

    private static String write(Node node, boolean declaration)
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(out));
            return out.toString();
        }
        catch (TransformerException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The local name of an element, whatever its prefix. */
    static String name(Node node)
    {
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    /** The element children of a node, in order. */
    static List<Element> children(Node node)
    {
        List<Element> res = new ArrayList<Element>();
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++)
        {
            if (list.item(i) instanceof Element)
            {
                res.add((Element)list.item(i));
            }
        }
        return res;
    }

    /** The element children with the given local name. */
    static List<Element> children(Node node, String name)
    {
        List<Element> res = new ArrayList<Element>();
        for (Element child : children(node))
        {
            if (name.equals(name(child)))
            {
                res.add(child);
            }
        }
        return res;
    }

    /** The first element child with the given local name, or null. */
    static Element child(Node node, String name)
    {
        List<Element> list = children(node, name);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first element child, or null. */
    static Element first(Node node)
    {
        List<Element> list = children(node);
        return list.isEmpty() ? null : list.get(0);
    }

    /** All descendant elements with the given local name, in document order. */
    static List<Element> descendants(Node node, String name)
    {
        List<Element> res = new ArrayList<Element>();
        for (Element child : children(node))
        {
            if (name.equals(name(child)))
            {
                res.add(child);
            }
            res.addAll(descendants(child, name));
        }
        return res;
    }

    /** The element child whose id attribute is the given id, or null. */
    static Element byId(Element container, String id)
    {
        for (Element child : children(container))
        {
            if (id.equals(attr(child, "id"))) //$NON-NLS-1$
                return child;
        }
        return null;
    }

    /**
     * An attribute by its local name, prefixed or not; "" when it is missing, like DOM's
     * getAttribute.
     */
    static String attr(Element element, String name)
    {
        if (element.hasAttribute(name))
        {
            return element.getAttribute(name);
        }
        if (element.getNamespaceURI() != null && element.hasAttributeNS(element.getNamespaceURI(), name))
        {
            return element.getAttributeNS(element.getNamespaceURI(), name);
        }
        return ""; //$NON-NLS-1$
    }

    /** The property children of an element: their text by their name attribute, in order. */
    static Map<String, String> properties(Element parent)
    {
        Map<String, String> res = new LinkedHashMap<String, String>();
        for (Element property : children(parent, "property")) //$NON-NLS-1$
            res.put(property.getAttribute("name"), text(property)); //$NON-NLS-1$
        return res;
    }

    /** The text of an element. */
    static String text(Node node)
    {
        return node.getTextContent();
    }

    /** Appends a new element without a namespace. */
    static Element add(Node parent, String name)
    {
        Document doc = parent instanceof Document ? (Document)parent : parent.getOwnerDocument();
        Element element = doc.createElement(name);
        parent.appendChild(element);
        return element;
    }

    /** Appends a new element with text content. */
    static Element add(Node parent, String name, String text)
    {
        Element element = add(parent, name);
        element.setTextContent(text);
        return element;
    }

    /** Appends a deep copy of a node, from any document. */
    static Node copy(Node parent, Node node)
    {
        Document doc = parent instanceof Document ? (Document)parent : parent.getOwnerDocument();
        Node copy = doc.importNode(node, true);
        parent.appendChild(copy);
        return copy;
    }
}
