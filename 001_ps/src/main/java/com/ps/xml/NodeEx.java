package com.ps.xml;

import com.ps.object.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * this class simplify the nodes handling
 */
public class NodeEx
{
  // the node to work on
  private Node m_Node = null;
  // a helper node (to save some code efforts)
  private static NodeEx m_Help = new NodeEx();

  // define a recursion level indefinite / infinite
  public static int      INDEFINITE_RECURSION = -1;

  
//----------------------------------------------------------------------------
  /** construct
   */
  public NodeEx()
  {
  }
  
//----------------------------------------------------------------------------
  /** construct
   * @param node node to handle with
   */
  public NodeEx(Node node)
  {
    m_Node = node;
  }

//----------------------------------------------------------------------------
  /** get node
   * @return node
   */
  public Node getNode()
  {
    return m_Node;
  }

//----------------------------------------------------------------------------
  /** get doc
   * @return doc
   */
  public Document getDoc()
  {
    return m_Node.getOwnerDocument();
  }

//----------------------------------------------------------------------------
  /** set node
   * @param node node
   */
  public void setNode(Node node)
  {
    m_Node = node;
  }
  
//----------------------------------------------------------------------------
  /** check if the node class object is valid
   * @return validation result
   */
  public boolean isValid()
  {
    // Several instance methods, such as getName, getDoc, the attribute methods and createNode, do
    // not check this and expect m_Node to be set.
    if (m_Node != null)
      return true;
    else
      return false;
  }

//----------------------------------------------------------------------------
  /** get name of node
   * @return local name, or node name if there is no local name
   */
  public String getName()
  {
    String res = m_Node.getLocalName();
    // Elements created without a namespace have no local name, so the full node name, including
    // any prefix, is used.
    return (res != null) ? res : m_Node.getNodeName();
  }
  
//----------------------------------------------------------------------------
  /** find node by name, with optional depth
   * @param name name to search
   * @param depth depth to search
   * @return resulting node if found, otherwise null
   */
  public Node find (String name, int depth)
  {
    // Any negative depth becomes INDEFINITE_RECURSION, and since depth - 1 stays negative, the
    // search then never stops on depth. Depth 0 checks direct children only, and depth 1 adds
    // grandchildren.
    if (depth < 0)
      depth = INDEFINITE_RECURSION;
    Node result = null;

    // first search direct childs of this node
    result = find(name);

    // when not found search in childs of childs
    if (result == null && depth != 0 && isValid())
    {
      // get amount of child nodes
      int num = m_Node.getChildNodes().getLength();
      
      // Each child's whole subtree is searched before the next child is tried, so a deep match
      // under an earlier child wins over a shallower match under a later one.
      for (int i = 0; i < num; i++)
      {
        // scan all nodes
        NodeEx node = new NodeEx(m_Node.getChildNodes().item(i));
        // search in any children 
        result = node.find(name, depth - 1);
        
        // found?
        if (result != null)
          break;
      }
    }
    return result;
  }
  
//----------------------------------------------------------------------------
  /** find node by name, with optional depth
   * @param name name to search
   * @param depth depth to search
   * @return resulting node if found, otherwise null
   */
  public NodeEx findEx(String name, int depth)
  {
    // The wrapper is returned even when nothing was found; check it with isValid.
    NodeEx res = new NodeEx(this.find(name, depth));
    return res;
  }
  
//----------------------------------------------------------------------------
  /** search a direct child by its ID
   * @param id id of node to search for
   * @return reference to node
   */
  public Node find(ID id)
  {
    Node res = null;
    
    // scan through all nodes, scan all childs
    if (this.isValid() && m_Node.hasChildNodes())
    {
      // getID(node) reuses the shared helper, so when this method runs on that helper, m_Node is
      // replaced during the loop; the child list is therefore kept in the local nlist and the
      // result in res, and neither is read again from m_Node.
      NodeList nlist = m_Node.getChildNodes();
      for (int idx = 0; res == null && idx < nlist.getLength(); idx++)
      {
        Node node = nlist.item(idx);
        if (getID(node).equals(id))
          res = node;
      }
    }
    return res;    
  }
  
  /*--------------------------------------------------------------------------*/
  /** find a node by name, only the direct childs are regarded
   * @param name node name
   * @return reference to node
   */
  public Node find(String name)
  {
    Node res = null;
    
    // scan through all nodes, scan all childs
    if (this.isValid() && m_Node.hasChildNodes())
    {
      NodeList nlist = m_Node.getChildNodes();
      for (int idx = 0; res == null && idx < nlist.getLength(); idx++)
      {
        Node node = nlist.item(idx);
        // Names are compared through getName: namespaced children match on their local name
        // without prefix, and the others on their full node name.
        if (getName(node).equals(name))
          res = node;
      }
    }
    return res;    
  }
  
//----------------------------------------------------------------------------/
/** find all nodes by name, only the direct childs are regarded
 * @param name node name
 * @return collection of references to nodes
 */
public Collection<Node> findAll(String name)
{
  // Matches are collected in document order, and the result is empty, never null, when nothing
  // matches.
  Vector<Node> result = new Vector<Node>();
  
  // scan through all nodes, scan all childs
  if (this.isValid() && m_Node.hasChildNodes())
  {
    NodeList nlist = m_Node.getChildNodes();
    for (int i = 0; i < nlist.getLength(); i++)
    {
      Node node = nlist.item(i);
      if (getName(node).equals(name))
        result.add(nlist.item(i));
    }
  }
  return result;    
}
//----------------------------------------------------------------------------
  /** find a node by name, only the direct childs are regarded
   * @param name node name
   * @return reference to node
   */
  public NodeEx findEx(String name)
  {
    // The wrapper is returned even when nothing was found; check it with isValid.
    NodeEx res = new NodeEx(find(name));
    return res;
  }
  
  /*--------------------------------------------------------------------------*/
  /** get the path from ancestor node to target node
   * @param ancestor top ancestor node
   * @param target target node
   * @return generated XPath string
   */
  public static String getXPath(Node ancestor, Node target)
  {
    StringBuffer result = new StringBuffer(".");
    Node parent;

    // The loop walks upward from target, and each step inserts its segment right after the leading
    // ".", so the path reads top-down. Example: if target is the third <item> among the children
    // of <list>, and <list> is a child of ancestor, the result is "./list/item[3]".
    for (parent = target; (parent != null) && (parent != ancestor) && (parent.getNodeType() != Node.DOCUMENT_NODE); parent = parent.getParentNode())
    {
      // find out the position (1-based) of current node among same-named siblings
      int count = 1;
      Node sibling = parent;
      while (sibling.getPreviousSibling() != null)
      {
        sibling = sibling.getPreviousSibling();
        if (sibling.getNodeName().equals(parent.getNodeName()))
          ++count;
      }
      // Only preceding siblings with the same name are counted, so the first <item> gets no index
      // even when more <item> siblings follow it.
      String appendix = (count > 1) ? "[" + count + "]" : "";
      result.insert(1, "/" + parent.getNodeName() + appendix);
    }

    String res = null;
    // If the parents ran out without meeting ancestor, the leading "." is dropped and the path
    // starts with "/". When ancestor equals target, the result is just ".".
    if (parent != ancestor)
      // it reached the top of tree w/o finding ancestor
      res = result.substring(1);
    else
      res = result.toString();
    return res;
  }

//----------------------------------------------------------------------------
  /** get content of node
   * @return content of node, never null
   */
  public String   getContent()
  {
    String content = "";
    // Only the first child is read, so text split over several nodes or text after a leading
    // element is not returned; a first child that is an element yields "".
    if (isValid() && m_Node.getFirstChild() instanceof Text)
      content = ((Text)m_Node.getFirstChild()).getData();
    return content;
  }
  
//----------------------------------------------------------------------------
  /** set content of node
   * @param content content to set
   */
  public void  setContent(String content)
  {
    if (isValid())
    {
      Node child = m_Node.getFirstChild();
      if (child != null)
      {
        // Every child after the first is removed, so the node ends up with a single text child.
        // The first child is reused and must be a Text node (a CDATA section counts), otherwise
        // the cast fails.
        Node after = child.getNextSibling();
        while (after != null)
        {
          Node tmp = after;
          after = after.getNextSibling();
          m_Node.removeChild(tmp);
        }
        ((Text)child).setData(content);
      }
      else
      {
        // A node without children gets a fresh text node created by its owner document.
        child = m_Node.getOwnerDocument().createTextNode(content);
        m_Node.appendChild(child);
      }
    }
  }
  
//----------------------------------------------------------------------------
  /** create a node
   * @param name name of node
   * @return created node
   */
  public Node createNode(String name)
  {
    return m_Node.getOwnerDocument().createElement(name);
  }

//----------------------------------------------------------------------------
/** create a node
 * @param name name of node
 * @return created node
 */
public Node createNode(String name, String ns, String prefix)
{
  return createNode(m_Node.getOwnerDocument(), name, ns, prefix);
}


//----------------------------------------------------------------------------
  /** create a node with an id attribute
   * @param name name of node
   * @return created node
   */
  public Node createIDNode(String name)
  {
    Node tmp = createNode(name);
    // The new element gets an id attribute from a newly constructed ID; the element is not
    // attached to any parent.
    setID(tmp,new ID());
    return tmp;
  }

//----------------------------------------------------------------------------
/** create a node with an id attribute
 * @param name name of node
 * @return created node
 */
public Node createIDNode(String name, String ns, String prefix)
{
  return createIDNode(m_Node.getOwnerDocument(), name, ns, prefix);
}

//----------------------------------------------------------------------------
  /** add a child element to the node with text content
   * @param name child name
   * @param content text content
   */
  public void addChildTextElement(String name, String content)
  {
    if (isValid())
    {
      Node tmp= createNode(name);
      m_Node.appendChild(tmp);
      // set the content
      setContent(tmp, content);
    }
  }

//----------------------------------------------------------------------------
  /** has an attribute
   * @param name name of attribute
   * @return availability
   */
  public boolean hasAttribute(String name)
  {
    boolean attr = false;
    boolean nsattr = false;
    
    // The plain name is checked first, and the namespaced check uses the node's own namespace URI.
    if (m_Node.getNodeType() == Node.ELEMENT_NODE)
      attr = ((Element) m_Node).hasAttribute(name);
    if (!attr && (m_Node.getNamespaceURI() != null))
      nsattr = ((Element) m_Node).hasAttributeNS(m_Node.getNamespaceURI(), name);
    
    if (attr || nsattr)
      return true;
    else
      return false;
  }
  
//----------------------------------------------------------------------------
  /** get attribute value
   * @param name name
   * @return attribute value, empty string if not available
   */
  public String getAttribute(String name)
  {
    String value = "";
    if (m_Node.getNodeType() == Node.ELEMENT_NODE)
    {
      Element elem = (Element)m_Node;
      // The plain name is tried first. Only when it is missing and the element has a namespace is
      // the namespaced lookup used, and that lookup returns "" when it fails too.
      if (elem.hasAttribute(name))
        value = elem.getAttribute(name);
      else if (m_Node.getNamespaceURI() != null)
      {
        value = elem.getAttributeNS(m_Node.getNamespaceURI(), name);
      }
    }
    return value;
  }

//----------------------------------------------------------------------------
  /** set an attribute value
   * @param name name of attribute
   * @param value value of attribute
   */
  public void setAttribute(String name, String value)
  {
    if (m_Node.getNodeType() == Node.ELEMENT_NODE)
    {
      // attribute must be named with namespace prefix in namespace context
      String ns = m_Node.getNamespaceURI();
      if (ns != null)
      {
        // The attribute gets the element's prefix so that it is qualified in the element's
        // namespace; under a default namespace the name stays unprefixed.
        String prefix = m_Node.getPrefix();
        if (prefix != null)
          ((Element) m_Node).setAttributeNS(ns, prefix + ":" + name, value);
        else
          ((Element) m_Node).setAttributeNS(ns, name, value);
      }
      else
        ((Element) m_Node).setAttribute(name , value);
    }
  }
  
//----------------------------------------------------------------------------
  /** remove an attribute
   * @param name name of attribute
   */
  public void removeAttribute(String name)
  {
    if (m_Node.getNodeType() == Node.ELEMENT_NODE)
    {
      String ns = m_Node.getNamespaceURI();
      // On an element in a namespace, only the namespaced attribute is removed, matching how
      // setAttribute stores it.
      if (ns != null)
        ((Element) m_Node).removeAttributeNS(ns, name);
      else
        ((Element) m_Node).removeAttribute(name);
    }
  }
  
//----------------------------------------------------------------------------
  /** check if node has an id attribute
   * @return availability
   */
  public boolean hasID()
  {
    return hasAttribute("id");
  }

//----------------------------------------------------------------------------
  /** get id attribute value
   * @return attribute value, empty string if not available
   */
  public ID getID()
  {
    return new ID(getAttribute("id"));
  }
  
//----------------------------------------------------------------------------
  /** set an id attribute value
   * @param id value of id attribute
   */
  public void setID(ID id)
  {
    setAttribute("id", id.toString());
  }
  
//----------------------------------------------------------------------------
  /** dump node
   * @param node to dump
   */
  public synchronized static void dump(Node node)
  {
    dump(node,"",System.out);
  }

//----------------------------------------------------------------------------
  /** get string representation of node
   * @param node to dump
   */
  public synchronized static String getString(Node node)
  {
    // The PrintStream encodes with the platform default charset, and baos.toString() decodes with
    // the same charset.
    ByteArrayOutputStream baos= new ByteArrayOutputStream();
    PrintStream ps= new PrintStream(baos);
    dump(node,"",ps);
    ps.flush();
    String result= baos.toString();
    ps.close();
    return result;
  }
  
//----------------------------------------------------------------------------
  /** get string representation of node
   * @param node to dump
   */
  @Override
  public String toString()
  {
    return (m_Node != null) ? getString(m_Node) : "";
  }
  
//----------------------------------------------------------------------------
  /** dump node to file
   * @param node to dump
   * @param toFile filename
   */
  public synchronized static void dump(Node node,String toFile)
  {
    // "data" becomes "data.xml", while a name already ending in ".xml" is kept. A path that cannot
    // be opened is logged and nothing is written.
    if (!toFile.endsWith(".xml"))
      toFile+=".xml";
    File file= new File(toFile);

    try
    {
      PrintStream ps= new PrintStream(new FileOutputStream(file));
      dump(node,"",ps);
      ps.close();
    }
    catch (FileNotFoundException fne)
    {
      Logger.log(fne);
    }
  }
  
//----------------------------------------------------------------------------
  /** dump node
   * @param node to dump
   */
  public synchronized static void dump(Node node,String space,PrintStream toStream)
  {
    // Each tag is written on its own line and indented two spaces per level; attribute values and
    // text are printed as stored.
    toStream.print(space+"<"+node.getNodeName());
    NamedNodeMap map= node.getAttributes();
    
    // only elements carry attributes
    if (map != null && map.getLength() > 0)
    {
      for (int j= 0 ; j < map.getLength() ; j++)
      {
        Attr attr= (Attr)map.item(j);
        toStream.print(" "+attr.getName()+"=\""+attr.getValue()+"\"");
      }
    }
    toStream.println(">");
    NodeList list= node.getChildNodes();
    for (int i= 0 ; i < list.getLength() ; i++)
    {
      Node n= list.item(i);
      // Text children are printed on their own indented line. Every other child, including
      // comments, is written recursively as a tag pair under its node name.
      if (n.getNodeType() == Node.TEXT_NODE)
        toStream.println(space+"  "+((Text)n).getData());
      else
        dump(n,space+"  ",toStream);
    }
    
    toStream.println(space+"</"+node.getNodeName()+">");
  }
  
// static methods, using the thread safe helper
  
//----------------------------------------------------------------------------
  /** get name of node
   * @param node node
   * @return local name, or node name if there is no local name
   */
  public synchronized static String getName(Node node)
  {
    String res = node.getLocalName();
    return (res != null) ? res : node.getNodeName();
  }

//----------------------------------------------------------------------------
  /** set content of node
   * @param node node
   * @param content content to set
   */
  public synchronized static void setContent(Node node,String content)
  {
    // All static helpers share the single m_Help instance. They are synchronized on the class so
    // that only one thread sets its node at a time, and resetting the node to null afterwards
    // keeps the helper from holding on to it.
    m_Help.setNode(node);
    m_Help.setContent(content);
    m_Help.setNode(null);
  }

  
//----------------------------------------------------------------------------
  /** create a node
   * @param doc document where the node lives
   * @param name name of node
   * @param ns namespace
   * @param prefix prefix to the name, can be null
   */
  public synchronized static Node createNode(Document doc, String name, String ns, String prefix)
  {
    // A namespace is used only together with a prefix. With a prefix but no namespace,
    // "prefix:name" is created as a plain element name, and a namespace without a prefix is
    // ignored.
    if ((prefix != null) && (ns != null))
      return doc.createElementNS(ns, prefix+":"+name);
    else if (prefix != null)
      return doc.createElement(prefix+":"+name);
    else
      return doc.createElement(name);
  }

//----------------------------------------------------------------------------
  /** create a node with id value
   * @param doc document where the node lives
   * @param name name of node
   * @param ns namespace
   * @param prefix prefix to the name, can be null
   * @return created node
   */
  public synchronized static Node createIDNode(Document doc, String name, String ns, String prefix)
  {
    Node node = createNode(doc, name, ns, prefix);
    setID(node,new ID());
    return node;
  }
  
//----------------------------------------------------------------------------
  /** get content of node
   * @param node node
   * @return content of node, never null
   */
  public synchronized static String   getContent(Node node)
  {
    m_Help.setNode(node);
    String res = m_Help.getContent();
    m_Help.setNode(null);
    return res;
  }
  
//----------------------------------------------------------------------------
  /** set an attribute value
   * @param node node
   * @param name name of attribute
   * @param value value of attribute
   */
  public synchronized static void setAttribute(Node node, String name, String value)
  {
    m_Help.setNode(node);
    m_Help.setAttribute(name, value);
    m_Help.setNode(null);
  }
    
//----------------------------------------------------------------------------
  /** has an attribute
   * @param node node
   * @param name name of attribute
   * @return availability
   */
  public synchronized static boolean hasAttribute(Node node, String name)
  {
    m_Help.setNode(node);
    boolean res = m_Help.hasAttribute(name);
    m_Help.setNode(null);
    return res;
  }
  
//----------------------------------------------------------------------------
  /** get attribute value
   * @param node node
   * @param name name
   * @return attribute value, empty string if not available
   */
  public synchronized static String getAttribute(Node node, String name)
  {
    m_Help.setNode(node);
    String res = m_Help.getAttribute(name);
    m_Help.setNode(null);
    return res;
  }

//----------------------------------------------------------------------------
  /** set an id attribute value
   * @param node node
   * @param value value of id attribute
   */
  public synchronized static void setID(Node node, ID value)
  {
    m_Help.setNode(node);
    m_Help.setAttribute("id", value.toString());
    m_Help.setNode(null);
  }

//----------------------------------------------------------------------------
/** remove an attribute
 * @param node node
 * @param name name of attribute
 */
  public synchronized static void removeAttribute(Node node, String name)
  {
    m_Help.setNode(node);
    m_Help.removeAttribute(name);
    m_Help.setNode(null);
  }

//----------------------------------------------------------------------------
  /** get id attribute value
   * @param node node
   * @return attribute value, empty string if not available
   */
  public synchronized static ID getID(Node node)
  {
    m_Help.setNode(node);
    ID res = new ID(m_Help.getAttribute("id"));
    m_Help.setNode(null);
    return res;
  }

//----------------------------------------------------------------------------
  /** find a node by id, only the direct childs are regarded
   * @param node node
   * @param id id to search for
   * @return reference to node
   */
  public synchronized static Node find(Node node, ID id)
  {
    m_Help.setNode(node);
    Node res = m_Help.find(id);
    m_Help.setNode(null);
    return res;
  }
  
//----------------------------------------------------------------------------
  /** find a node by name, only the direct childs are regarded
   * @param node node
   * @param name name to search for
   * @return reference to node
   */
  public synchronized static Node find(Node node, String name)
  {
    m_Help.setNode(node);
    Node res = m_Help.find(name);
    m_Help.setNode(null);
    return res;
  }
  
//----------------------------------------------------------------------------
  /** find a node by name, with optional depth
   * @param node node
   * @param name name to search for
   * @param depth depth to search
   * @return reference to node
   */
  public synchronized static Node find(Node node, String name, int depth)
  {
    m_Help.setNode(node);
    Node res = m_Help.find(name, depth);
    m_Help.setNode(null);
    return res;
  }
  
//----------------------------------------------------------------------------
/** find all nodes by name, only the direct childs are regarded
 * @param node node
 * @param name name to search for
 * @return collection of references to node
 */
public synchronized static Collection<Node> findAll(Node node, String name)
{
  m_Help.setNode(node);
  Collection<Node> res = m_Help.findAll(name);
  m_Help.setNode(null);
  return res;
}
  
//----------------------------------------------------------------------------
  /** parse an xml string and return its root node
   * @param xmlstring xml string
   * @return root node, null if empty or not parseable
   */
  public static Node fromString(String xmlstring)
  {
    Node res = null;

    if (xmlstring != null && xmlstring.length() > 0)
    {
      // getBytes uses the platform default charset. A parse failure is swallowed and yields null,
      // the same result as null or empty input.
      ByteArrayInputStream bs = new ByteArrayInputStream(xmlstring.getBytes());
      try
      {
        DocumentEx doc = new DocumentEx(new InputSource(bs));
        res = doc.getRootNode();
      }
      catch (Exception e)
      {
      }
    }
    return res;
  }
  
//----------------------------------------------------------------------------
  /** convert node to an xml string
   * @param node node
   * @return xml string
   */
  public static String toString(Node node)
  {
    String res = null;
    // Only the owner document is handed on, so the whole document is written whichever of its
    // nodes is given. A failure is logged and null is returned.
    DocumentEx doc = new DocumentEx(node.getOwnerDocument());
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    try
    {
      doc.save(stream);
      res = stream.toString();
    }
    catch (Exception e)
    {
      Logger.log(e);
    }
    
    return res;
  }

//----------------------------------------------------------------------------
  /** convert node to a string buffer
   * @param node node
   * @return string buffer
   * @throws TransformerException 
   */
  public static StringBuffer toStringBuffer(Node node) throws TransformerException
  {
    StringBuffer buf = new StringBuffer();
    // As in toString, the whole owner document is written, not only the given node.
    DocumentEx doc = new DocumentEx(node.getOwnerDocument());
    doc.save(buf);
    return buf;
  }

//----------------------------------------------------------------------------
  /** converts the node to an xml document and returns it as a byte array
   * @param node node
   * @return byte array containing the xml document
   */
  public static byte[] toByteArray(Node node)
  {
    byte[] bytes = null;
    
    DocumentEx doc = new DocumentEx();
    try
    {
      doc.create();
    }
    catch (ParserConfigurationException e)
    {
      Logger.log(e);
    }

    // importNode copies the subtree deeply into the new document, so only this node and its
    // descendants are written and the source tree is left unchanged.
    Node root = doc.getDoc().importNode(node, true);
    doc.setRootNode(root);
    
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try
    {
      doc.save(out);
      // finalize writing and close
      out.close();
    }
    catch (IOException e2)
    {
      Logger.log(e2);
    }
    // On a save error the exception is logged and whatever was written so far is returned.
    bytes = out.toByteArray();
    return bytes;
  }
  
//----------------------------------------------------------------------------
  /** appends a child node to a parent node
   * @param parent parent 
   * @param name name of child
   * @return created child element
   */
  public static Node createChildNode(Node parent, String name)
  {
    Node res = null;
    res = NodeEx.createNode(parent.getOwnerDocument(), name, null, null);
    // The new child is appended after any existing children of parent.
    parent.appendChild(res);
    return res;
  }

//----------------------------------------------------------------------------
  /** appends a child node to a parent node
   * @param parent parent 
   * @param name name of child
   * @param ns namespace
   * @param prefix prefix to the name, can be null
   * @return created child element
   */
  public static Node createChildNode(Node parent, String name, String ns, String prefix)
  {
    Node res = null;
    res = NodeEx.createNode(parent.getOwnerDocument(), name, ns, prefix);
    parent.appendChild(res);
    return res;
  }
}
