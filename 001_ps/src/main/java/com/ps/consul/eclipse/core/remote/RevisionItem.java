/*
 * Builds a revision tree from an XML revision node. Each node's "name" and "type" attributes
 * become the item's fields, and every child node becomes a child item that links back to its
 * parent.
 */
package com.ps.consul.eclipse.core.remote;

import com.ps.xml.NodeEx;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RevisionItem {
    private String m_Name = "";
    private String m_Type = "branch";
    private RevisionItem[] m_ChildItems = new RevisionItem[]{};
    private RevisionItem m_Parent = null;

    public String getName(){
        return m_Name;
    }

    public String getType(){
        return m_Type;
    }

    public RevisionItem getParentRevision(){
        return m_Parent;
    }

    public boolean hasParentRevision(){
        if(m_Parent != null){
            return true;
        }
        return false;
    }

    public RevisionItem[] getChildRevisions(){
        return m_ChildItems;
    }

    public boolean hasChildRevisions(){
        if(m_ChildItems.length > 0){
            return true;
        }
        return false;
    }
    
    /**
     * Recurses over all child nodes without filtering by node type, so whitespace text nodes also
     * become items. A node with no children gets a zero-length array, and hasChildRevisions then
     * returns false.
     */
    RevisionItem(RevisionItem parent, Node revisionNode){
        m_Name = NodeEx.getAttribute(revisionNode, "name");
        m_Type = NodeEx.getAttribute(revisionNode, "type");
        m_Parent = parent;
        NodeList children = revisionNode.getChildNodes();
        m_ChildItems = new RevisionItem[children.getLength()];
        for(int i=0; i<children.getLength(); i++){
            m_ChildItems[i] = new RevisionItem(this, children.item(i));
        }
    }
}
