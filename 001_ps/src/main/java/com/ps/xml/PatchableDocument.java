package com.ps.xml;

import com.ps.consul.eclipse.core.Messages;
import com.ps.object.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Keeps an id-to-element cache so patch and update actions can find elements by id without walking
 * the tree. Every structural change made here also updates the cache.
 */
public class PatchableDocument extends DocumentEx {

    /**
     * The cache is filled lazily on the first lookup, starting from the root node at that moment.
     */
    private boolean m_NodeCacheInitialized = false;

    private final HashMap<ID, Node> m_NodeCache = new HashMap<ID, Node>();

    public PatchableDocument() {
    }

    public PatchableDocument(Document doc) {
        super(doc);
    }

    public PatchableDocument(InputStream stream) throws ParserConfigurationException, SAXException, IOException {
        super(stream);
    }

    public PatchableDocument(InputSource source) throws ParserConfigurationException, SAXException, IOException {
        super(source);
    }

    public PatchableDocument(String s) throws ParserConfigurationException, SAXException, IOException {
        super(s);
    }

    @Override
    public Node find(ID id) {
        // The cache is tried first. The superclass search runs only when the id is not cached.
        Node node = getFromNodeCache(id);
        if (node == null)
            node = super.find(id);
        return node;
    }

    public void dispose() {
        // The initialized flag stays true, so later lookups do not refill the cache. find then
        // falls back to super.find, while id-based patch actions find nothing until elements are
        // added here again.
        m_NodeCache.clear();
    }

    /** FastPath cache */

    private void initNodeCache() {
        if (!m_NodeCacheInitialized) {
            // Runs once. Elements that reach the tree by other means afterwards are cached only if
            // they are added through the methods of this class.
            addToNodeCache(getRootNode());
            m_NodeCacheInitialized = true;
        }
    }

    private Node getFromNodeCache(ID id) {
        Node node = null;
        initNodeCache();
        node = m_NodeCache.get(id);
        return node;
    }

    private void remFromNodeCache(Node n) {
        // Drops the ids of n and all descendant elements. It reads only n's subtree, so it works
        // the same whether n is still attached or already detached.
        if (NodeEx.hasAttribute(n, "id")) {
            ID id = NodeEx.getID(n);
            m_NodeCache.remove(id);
        }

        // do the same recursively for all child nodes
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
                remFromNodeCache(nl.item(i));
        }
    }

    private void addToNodeCache(Node n) {
        // if node has attribute and its name is id
        // then add the node using the ID of the node as key
        if (NodeEx.hasAttribute(n, "id")) {
            // A later element with the same id replaces the earlier entry, so the cache keeps the
            // last one visited in document order.
            ID id = NodeEx.getID(n);
            m_NodeCache.put(id, n);
        }

        // do the same recursively for all child nodes
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            // Only element children are visited. Text, comments and other node types carry no
            // attributes.
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE)
                addToNodeCache(nl.item(i));
        }
    }

    /**
     * Performs different actions according to the action node name
     * 
     * @param action
     */
    public void performPatchAction(Node action) {
        String name = action.getNodeName();

        // Unknown action names are ignored without logging.
        if (name.equals("acreate"))
            performCreateAttr(action);
        else if (name.equals("adelete"))
            performDeleteAttr(action);
        else if (name.equals("amodify"))
            performModifyAttr(action);

        else if (name.equals("ecreate"))
            performCreateElement(action);
        else if (name.equals("edelete"))
            performDeleteElement(action);
        else if (name.equals("emodify"))
            performModifyElement(action);
        else if (name.equals("emove"))
            performMoveElement(action);
    }

    /**
     * Locates a node by the prefixed id and/or path attributes of the action
     * 
     * @param action
     * @param prefix
     * @return
     */
    private Node locateNode(Node action, String prefix) {
        Node res = null;
        ID id = null;

        // The prefix selects the attribute pair, e.g. "elem" reads "elemid" and "elempath". With
        // an id, the path is optional and is evaluated from the element found by id. An id missing
        // from the cache yields null even when a path is given.
        if (NodeEx.hasAttribute(action, prefix + "id")) {
            id = new ID(NodeEx.getAttribute(action, prefix + "id"));
            res = getFromNodeCache(id);

            if (res != null) {
                if (NodeEx.hasAttribute(action, prefix + "path")) {
                    String path = NodeEx.getAttribute(action, prefix + "path");

                    // path is evaluated relative to the element found by id
                    res = locateNodeFromPath(res, path);
                }
            }
        } else {
            String path = NodeEx.getAttribute(action, prefix + "path");
            // Without an id the path is evaluated from the document. If no path is given, the
            // result is null.
            res = locateNodeFromPath(getDoc(), path);
        }

        return res;
    }

    private Node locateNodeFromPath(Node startNode, String path) {
        Node res = null;

        // An empty or absent path yields null rather than the start node. XPath errors are logged
        // and also yield null.
        if (path != null && !path.equals("")) {
            try {
                res = XPathWrapper.selectSingleNode(startNode, path);
            } catch (TransformerException e) {
                Logger.log(e);
            }
        }

        return res;
    }

    /**
     * Performs create attribute action
     * 
     * @param action
     */
    private void performCreateAttr(Node action) {
        Node dest = locateNode(action, "elem");
        if (dest != null) {
            String name = NodeEx.getAttribute(action, "name");
            String value = NodeEx.getAttribute(action, "value");
            if (name.equals("id") && !NodeEx.getAttribute(dest, name).equals(""))
                m_NodeCache.remove(new ID(NodeEx.getAttribute(dest, name)));
            NodeEx.setAttribute(dest, name, value);

            // we probably have changed the ID
            if (name.equals("id") && !value.equals(""))
                m_NodeCache.put(new ID(value), dest);
        } else
            Logger.log(Messages.PatchableDocument_20);
    }

    /**
     * Performs delete attribute action
     * 
     * @param action
     */
    private void performDeleteAttr(Node action) {
        Node dest = locateNode(action, "elem");
        if (dest != null) {
            String name = NodeEx.getAttribute(action, "name");

            // we probably have changed the ID
            if (name.equals("id")) {
                // Read the current value before removing the attribute, because afterwards the key
                // to drop from the cache is gone.
                String value = NodeEx.getAttribute(dest, name);
                if (!value.equals(""))
                    m_NodeCache.remove(new ID(value));
            }

            NodeEx.removeAttribute(dest, name);

        } else
            Logger.log(Messages.PatchableDocument_25);
    }

    /**
     * Performs modify attribute action
     * 
     * @param action
     */
    private void performModifyAttr(Node action) {
        Node dest = locateNode(action, "elem");
        if (dest != null) {
            String name = NodeEx.getAttribute(action, "name");
            String value = NodeEx.getAttribute(action, "newvalue");

            // we probably have changed the ID
            if (name.equals("id")) {
                String oldvalue = NodeEx.getAttribute(dest, name);
                // The old key is removed before the new one is put, so equal old and new values
                // leave the entry in place.
                if (!oldvalue.equals(""))
                    m_NodeCache.remove(new ID(oldvalue));
                if (!value.equals(""))
                    m_NodeCache.put(new ID(value), dest);
            }

            NodeEx.setAttribute(dest, name, value);
        } else
            Logger.log(Messages.PatchableDocument_32);
    }

    /**
     * Performs create element action
     * 
     * Here is implied the patch action maintains the order in element tree.
     * 
     * @param action
     */
    private void performCreateElement(Node action) {
        // The element to create must be the action's first child node; any node in that position,
        // including whitespace text, is what gets inserted.
        Node elem = action.getFirstChild();
        if (elem != null) {
            // A deep copy into this document is required. Inserting a node owned by the patch
            // document would throw WRONG_DOCUMENT_ERR.
            elem = getDoc().importNode(elem, true);

            Node prev = locateNode(action, "prev");
            Node parent = locateNode(action, "parent");

            // prev wins over parent: the element goes right after prev. With only a parent, it
            // becomes the first child. If neither resolves, it becomes the root.
            if (prev != null) {
                if (prev.getNextSibling() != null)
                    prev.getParentNode().insertBefore(elem, prev.getNextSibling());
                else
                    prev.getParentNode().appendChild(elem);
            } else if (parent != null) {
                if (parent.hasChildNodes())
                    parent.insertBefore(elem, parent.getFirstChild());
                else
                    parent.appendChild(elem);
            } else {
                // No previous node set - this only might be the root node
                setRootNode(elem);
            }

            // Cache the inserted copy, not the action's child, so lookups return nodes of this
            // document.
            addToNodeCache(elem); // to node cache all element with "id" attributes
        } else
            Logger.log(Messages.PatchableDocument_35);
    }

    /**
     * Performs delete element action
     * 
     * @param action
     */
    private void performDeleteElement(Node action) {
        Node elem = locateNode(action, "elem");
        if (elem != null) {
            // The whole subtree leaves the cache, so ids of deleted descendants no longer resolve.
            remFromNodeCache(elem); // remove all element from cache

            elem.getParentNode().removeChild(elem);
        } else
            Logger.log(Messages.PatchableDocument_37);
    }

    /**
     * Performs modify element action: replaces the content of the located element with the content of the "new"
     * child of the action
     * 
     * @param action
     */
    private void performModifyElement(Node action) {
        Node elem = locateNode(action, "elem");
        if (elem != null) {
            Node content = NodeEx.find(action, "new");
            if (content != null) {
                remFromNodeCache(elem);
                NodeEx.setContent(elem, NodeEx.getContent(content));
                addToNodeCache(elem);
            } else
                Logger.log(Messages.PatchableDocument_40);
        } else
            Logger.log(Messages.PatchableDocument_41);
    }

    /**
     * Performs move element action
     * 
     * @param action
     */
    private void performMoveElement(Node action) {
        // The same node is moved, so its cached ids stay valid and the cache needs no update.
        // Inserting it detaches it from its old place.
        Node elem = locateNode(action, "old");
        if (elem != null) {
            Node prev = locateNode(action, "newprev");
            Node parent = locateNode(action, "newparent");
            // Placement follows the ecreate rules, but there is no fallback to the root. If no
            // target resolves, nothing moves.
            if (prev != null) {
                if (prev.getNextSibling() != null)
                    prev.getParentNode().insertBefore(elem, prev.getNextSibling());
                else
                    prev.getParentNode().appendChild(elem);
            } else if (parent != null) {
                if (parent.hasChildNodes())
                    parent.insertBefore(elem, parent.getFirstChild());
                else
                    parent.appendChild(elem);
            } else
                Logger.log(Messages.PatchableDocument_45);
        } else
            Logger.log(MessageFormat.format(Messages.PatchableDocument_46, action));
    }

    /** stores the set of actions that needs element existence */
    private static final HashSet<String> m_CHECKSET = new HashSet<String>(Arrays.asList(new String[] { "acreate",
            "adelete", "amodify", "edelete", "emodify" }));

    /**
     * Checks if the patch action would be able to be performed on the document
     * 
     * @param action
     */
    public boolean checkPatchAction(Node action) {
        // A dry run of performPatchAction that leaves the tree unchanged. Unknown names return
        // false.
        String name = action.getNodeName();
        if (m_CHECKSET.contains(name))
            return checkElementExists(action);

        if (name.equals("ecreate"))
            return checkCreateElement(action);

        if (name.equals("emove"))
            return checkMoveElement(action);

        return false;
    }

    /**
     * Checks if element which contains the action exists in document
     * 
     * @param action
     * @return true if exists, otherwise false
     */
    private boolean checkElementExists(Node action) {
        if (locateNode(action, "elem") != null)
            return true;
        else
            return false;
    }

    /**
     * Checks if element with ecreate action could be created Possible scenarios:
     * <ul>
     * <li>a parent element is setup and the parent could be found</li>
     * <li>a previous element is setup and exists</li>
     * <li>neither parent nor previous is setup, this is assumed to be the root element</li>
     * </ul>
     * 
     * @param action
     * @return true if creation is possible, otherwise false
     */
    private boolean checkCreateElement(Node action) {
        boolean res = false;

        // Only the id attributes are tested here. An action carrying just "prevpath" or
        // "parentpath" is accepted without resolving the path.
        if (!NodeEx.hasAttribute(action, "previd") && !NodeEx.hasAttribute(action, "parentid"))
            res = true;
        else {
            Node prev = locateNode(action, "prev");
            Node parent = locateNode(action, "parent");
            res = (prev != null) || (parent != null);
        }

        return res;
    }

    /**
     * Checks if emove action may be performed - target element must exist and should have a parent or a previous
     * sibling
     * 
     * @param action
     * @return true if action can be performed, otherwise false
     */
    private boolean checkMoveElement(Node action) {
        Node elem = locateNode(action, "old");
        Node prev = locateNode(action, "newprev");
        Node parent = locateNode(action, "newparent");
        if (elem != null && (prev != null || parent != null))
            return true;
        else
            return false;
    }

    /*******************************************************************************************************************
     * Methods called on subscriber root, not on action
     */

    /**
     * Performs update according to its type attribute
     * 
     * @param update
     * @param root
     */
    public void performPatchUpdate(Node update, Node root) {
        // parse action attributes
        int type = 0;
        ID refid = null;

        if (NodeEx.hasAttribute(update, "type"))
            type = Integer.parseInt(NodeEx.getAttribute(update, "type"));

        if (NodeEx.hasAttribute(update, "refid"))
            refid = new ID(NodeEx.getAttribute(update, "refid"));

        // depending on action type call method
        if (type != 0 && refid != null) // if type and refid are set
        {
            // 260 and 263 both add, 262 and 265 both change, and 261 and 264 both remove. All of
            // them need a refid. Type 266 is handled only when refid is absent; any other
            // combination does nothing.
            if (type == 260)
                performAddUpdate(update, root);
            else if (type == 262)
                performChangeUpdate(update, refid);
            else if (type == 261)
                performRemoveUpdate(refid);
            else if (type == 263)
                performAddUpdate(update, root);
            else if (type == 265)
                performChangeUpdate(update, refid);
            else if (type == 264)
                performRemoveUpdate(refid);
        } else if (type == 266) // if replace headpart
            performHeadUpdate(update);
    }

    /**
     * Performs add update
     * 
     * @param update
     */
    private void performAddUpdate(Node update, Node root) {
        // The refid is not used for adding: the first child of the update is appended as the last
        // child of root.
        Node added = update.getFirstChild();
        if (added != null) {
            Node imported = getDoc().importNode(added, true);
            root.appendChild(imported);

            addToNodeCache(imported);
        }
    }

    /**
     * Performs remove update
     * 
     * @param refid
     */
    private void performRemoveUpdate(ID refid) {
        Node node = getFromNodeCache(refid);
        if (node != null) {
            // A node without a parent is left in place and stays cached.
            if (node.getParentNode() != null) {
                node = node.getParentNode().removeChild(node);
                remFromNodeCache(node);
            }
        }
    }

    /**
     * Perform general change update
     * 
     * @param update
     * @param refid
     */
    private void performChangeUpdate(Node update, ID refid) {
        Node changed = update.getFirstChild();
        Node node = getFromNodeCache(refid);

        if (changed != null && node != null) {
            if (node.getParentNode() != null) {
                Node imported = getDoc().importNode(changed, true);

                node = node.getParentNode().replaceChild(imported, node);
                // Old ids are dropped before the new ones are added, so an id present in both
                // subtrees ends up pointing to the new copy.
                remFromNodeCache(node);
                addToNodeCache(imported);
            }
        }
    }

    /**
     * Performs head update Exception - no refid attribute - head is checked by name
     * 
     * @param update
     */
    private void performHeadUpdate(Node update) {
        Node changed = update.getFirstChild();
        Node root = getRootNode();

        if (changed != null && root != null) {
            Node imported = getDoc().importNode(changed, true);
            // Found by the element name "head", not by refid. If there is none, the import is
            // appended to root.
            Node node = new NodeEx(root).find("head");

            if (node != null) {
                node = root.replaceChild(imported, node);
                remFromNodeCache(node);
            } else
                root.appendChild(imported);
            addToNodeCache(imported);
        }
    }
}
