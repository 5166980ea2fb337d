/*
 * Evaluates XPath expressions against a DOM node and returns either the first matching node or the
 * whole node set. Each call builds a new XPath object and a new NsResolver for the start node, so
 * resolved prefixes are cached only for that one evaluation. The resolver answers a prefix by
 * walking outward from the start node through its ancestors. Expression errors are logged and
 * turned into a TransformerException.
 */
package com.ps.xml;

import com.ps.consul.eclipse.core.Messages;
import com.ps.object.Logger;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.transform.TransformerException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Evaluates XPath expressions through the JAXP XPath API, resolving namespace
 * prefixes from the xmlns declarations around the context node.
 */

public class XPathWrapper {

    static class NsResolver implements NamespaceContext {
	private final String S_XMLNAMESPACEURI = "http://www.w3.org/XML/1998/namespace";

	private Node m_Context = null;

	private final Map<String, String> m_PrefixMap = new HashMap<String, String>();

	/**
	 * The ancestor walk only visits element and entity-reference nodes, so a Document context is
	 * swapped for its root element; otherwise the walk would end at once.
	 */
	public NsResolver(Node context) {
	    m_Context = context;
	    if (m_Context instanceof Document)
		m_Context = ((Document) m_Context).getDocumentElement();
	}

	/**
	 * An unresolved prefix maps to null, which get cannot tell apart from an absent key, so that
	 * prefix is searched again on each lookup.
	 */
	public String getNamespaceURI(String prefix) {
	    String result = m_PrefixMap.get(prefix);
	    if (result == null) {
		result = getNamespaceURINoCache(prefix);
		m_PrefixMap.put(prefix, result);
	    }
	    return result;
	}

	public String getNamespaceURINoCache(String prefix) {
	    Node parent = m_Context;
	    String namespace = null;

	    // The "xml" prefix is fixed by the XML namespaces standard and never needs a declaration.
	    if (prefix.equals("xml"))
		namespace = S_XMLNAMESPACEURI;
	    else {
		int type;

		// The loop stops at the first match or at the first node that is neither an element nor an
		// entity reference, such as the Document. The nearest declaration therefore wins.
		while (parent != null && namespace == null && ((type = parent.getNodeType()) == Node.ELEMENT_NODE || type == Node.ENTITY_REFERENCE_NODE)) {

		    if (type == Node.ELEMENT_NODE) {
			// For prefix "a", an element named "a:item" answers with its own namespace URI,
			// without checking its attributes.
			if (parent.getNodeName().indexOf(prefix + ":") == 0) {
			    namespace = parent.getNamespaceURI();
			} else {
			    // check the current parent for local
			    // xmlns declarations
			    NamedNodeMap nnm = parent.getAttributes();
			    for (int i = 0; i < nnm.getLength(); i++) {
				Node attr = nnm.item(i);
				String aname = attr.getNodeName();
				boolean isPrefix = aname.startsWith("xmlns:");

				// "xmlns:a" yields prefix "a", while a plain "xmlns" yields "", so an empty prefix
				// finds the default namespace.
				if (isPrefix || aname.equals("xmlns")) {
				    int index = aname.indexOf(':');
				    String p = isPrefix ? aname.substring(index + 1) : "";

				    if (p.equals(prefix)) {
					namespace = attr.getNodeValue();
					break;
				    }
				}
			    }
			}
		    }
		    parent = parent.getParentNode();
		}
	    }
	    return namespace;
	}

	public String getPrefix(String namespaceURI) {
	    return null;
	}

	public Iterator getPrefixes(String namespaceURI) {
	    return null;
	}
    }

    /**
     * Selects the first node found by the given xpath expression evaluated
     * from n
     * 
     * @param n
     * @param exp
     * @return
     * @throws TransformerException
     */
    public static Node selectSingleNode(Node n, String exp) throws TransformerException {
	XPath xpath = XPathFactory.newInstance().newXPath();
	xpath.setNamespaceContext(new NsResolver(n));
	try {
	    // With NODE, the result is the first match in document order, or null when nothing
	    // matches.
	    return (Node) xpath.evaluate(exp, n, XPathConstants.NODE);
	} catch (XPathExpressionException e) {
	    Logger.log(e);
	    throw new TransformerException(MessageFormat.format(Messages.XPathWrapper_6, exp));
	}
    }

    public static NodeList selectNodeList(Node n, String exp) throws IllegalAccessException, InvocationTargetException,
	    TransformerException {
	NodeList result = null;

	XPath xpath = XPathFactory.newInstance().newXPath();
	xpath.setNamespaceContext(new NsResolver(n));

	try {
	    result = (NodeList) xpath.evaluate(exp, n, XPathConstants.NODESET);
	} catch (XPathExpressionException e) {
	    Logger.log(e);
	}

	// A failed evaluation leaves result null after logging, so callers get an exception rather
	// than a null list.
	if (result == null)
	    throw new TransformerException(MessageFormat.format(Messages.XPathWrapper_7, exp));

	return result;
    }
}
