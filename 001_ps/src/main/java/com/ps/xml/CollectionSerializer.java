/*
 * Converts string collections and string-keyed maps to XML text and back. Each element becomes an
 * i element under a root c element; a map entry stores its key in a k attribute and its value as
 * the element content. Parsing and output go through DocumentEx and NodeEx. Parser errors are
 * logged, not thrown, so the writers fall back to "<c/>" and the readers keep whatever was filled
 * before the failure. The typed to* readers only choose the target collection; all parsing sits in
 * fillCollection and fillMap.
 */
package com.ps.xml;

import com.ps.object.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CollectionSerializer
{

    /**
     * Transform a Collection to an XML Document as String for persistance.
     * 
     * @param c Collection to transform
     * @return XML string representation of the Collection
     */
    public static String toString(Collection<?> c)
    {
        // Returned as is for a null collection or when building the document fails; an empty
        // collection is still parsed and written out through DocumentEx.
        String res = "<c/>";
        if (c != null)
        {
            try
            {
                DocumentEx doc = new DocumentEx("<c/>");
                if (doc.isValid())
                {
                    Iterator<?> iter = c.iterator();
                    while (iter.hasNext())
                    {
                        Node item = doc.createNode("i");

                        // Each element is stored as its toString() text, so elements of other
                        // types come back as strings when read.
                        NodeEx.setContent(item, iter.next().toString());

                        doc.getRootNode().appendChild(item);
                    }
                    res = doc.toString();
                }
            }
            catch (IOException e)
            {
                Logger.log(e);
            }
            catch (ParserConfigurationException e)
            {
                Logger.log(e);
            }
            catch (SAXException e)
            {
                Logger.log(e);
            }
        }
        return res;
    }
    
    /**
     * Transform a Map to an XML Document as String for persistance.
     * 
     * @param m Map to transform
     * @return XML string representation of the Map
     */
    public static String toString(Map<String, ?> m)
    {
        String res = "<c/>";
        // Unlike the collection writer, an empty map returns the literal at once without building
        // a document.
        if (m != null && !m.isEmpty())
        {
            try
            {
                DocumentEx doc = new DocumentEx("<c/>");
                if (doc.isValid())
                {
                    // Items follow the map's key iteration order, so a LinkedHashMap or TreeMap
                    // keeps its order in the XML.
                    Iterator<String> iter = m.keySet().iterator();
                    while (iter.hasNext())
                    {
                        // Each value is fetched with get(key). A null value leaves the item
                        // without content.
                        String key = iter.next().toString();
                        
                        Node item = doc.createNode("i");

                        NodeEx.setAttribute(item, "k", key);
                        Object value = m.get(key);
                        if (value != null)
                        {
                            NodeEx.setContent(item, value.toString());
                        }

                        doc.getRootNode().appendChild(item);
                    }
                    res = doc.toString();
                }
            }
            catch (IOException e)
            {
                Logger.log(e);
            }
            catch (ParserConfigurationException e)
            {
                Logger.log(e);
            }
            catch (SAXException e)
            {
                Logger.log(e);
            }
        }
        return res;
    }    
    
    /**
     * List readers keep every item, duplicates included, in document order.
     */
    public static Vector<String> toVector(String s)
    {
        Vector<String> res = new Vector<String>();
        fillCollection(res, s);
        return res;
    }
    

    public static LinkedList<String> toLinkedList(String s)
    {
        LinkedList<String> res = new LinkedList<String>();
        fillCollection(res, s);
        return res;
    }
    

    public static ArrayList<String> toArrayList(String s)
    {
        ArrayList<String> res = new ArrayList<String>();
        fillCollection(res, s);
        return res;
    }
    

    /**
     * Items are added in document order, so the last i element ends up on top of the stack.
     */
    public static Stack<String> toStack(String s)
    {
        Stack<String> res = new Stack<String>();
        fillCollection(res, s);
        return res;
    }

    /**
     * Repeated items collapse into one entry here and in the other set readers; HashSet keeps no
     * order, LinkedHashSet keeps document order and TreeSet sorts.
     */
    public static HashSet<String> toHashSet(String s)
    {
        HashSet<String> res = new HashSet<String>();
        fillCollection(res, s);
        return res;
    }
  

    public static LinkedHashSet<String> toLinkedHashSet(String s)
    {
        LinkedHashSet<String> res = new LinkedHashSet<String>();
        fillCollection(res, s);
        return res;
    }
 
    

    public static TreeSet<String> toTreeSet(String s)
    {
        TreeSet<String> res = new TreeSet<String>();
        fillCollection(res, s);
        return res;
    }
    
    /**
     * Map readers expect the format that toString(Map) writes: the key comes from the k attribute
     * and the value from the element content.
     */
    public static HashMap<String, String> toHashMap(String s)
    {
        HashMap<String, String> res = new HashMap<String, String>();
        fillMap(res, s);
        return res;
    }
  

    public static LinkedHashMap<String, String> toLinkedHashMap(String s)
    {
        LinkedHashMap<String, String> res = new LinkedHashMap<String, String>();
        fillMap(res, s);
        return res;
    }
 
    

    public static TreeMap<String, String> toTreeMap(String s)
    {
        TreeMap<String, String> res = new TreeMap<String, String>();
        fillMap(res, s);
        return res;
    }    

    /**
     * Transform an XML Document as String to a Collection.
     * 
     * @param c Collection to fill
     * @param s XML string representation
     */
    private static void fillCollection(Collection<String> c, String s)
    {
        // A null or empty string leaves the collection untouched, and so does a parse failure,
        // which is only logged.
        if (s != null && s.length() != 0)
        {
            try
            {
                DocumentEx doc = new DocumentEx(s);
                if (doc.isValid())
                {
                    Node root = doc.getRootNode();
                    // Every child node of the root is added, not only i elements, so the input
                    // should hold nothing between the items.
                    NodeList items = root.getChildNodes();
                    for (int i=0; i< items.getLength(); i++)
                    {
                        c.add(NodeEx.getContent(items.item(i)));
                    }
                }
            }
            catch (IOException e)
            {
                Logger.log(e);
            }
            catch (ParserConfigurationException e)
            {
                Logger.log(e);
            }
            catch (SAXException e)
            {
                Logger.log(e);
            }
        }
    }
    
    /**
     * Transform an XML Document as String to a Map.
     * 
     * @param m Map to fill
     * @param s XML string representation
     */
    private static void fillMap(Map<String, String> m, String s)
    {
        if (s != null && s.length() != 0)
        {
            try
            {
                DocumentEx doc = new DocumentEx(s);
                if (doc.isValid())
                {
                    Node root = doc.getRootNode();
                    NodeList items = root.getChildNodes();
                    for (int i=0; i< items.getLength(); i++)
                    {
                        Node item = items.item(i);
                        // When two items share a key, the later one overwrites the earlier, as
                        // Map.put does.
                        String key = NodeEx.getAttribute(item, "k");
                        m.put(key, NodeEx.getContent(item));
                    }
                }
            }
            catch (IOException e)
            {
                Logger.log(e);
            }
            catch (ParserConfigurationException e)
            {
                Logger.log(e);
            }
            catch (SAXException e)
            {
                Logger.log(e);
            }
        }
    }
}
