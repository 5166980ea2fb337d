package com.ps.consul.eclipse.core.remote;

import com.ps.xml.ID;
import com.ps.xml.NodeEx;

import org.w3c.dom.Node;

/** a list item of a remote project holding ID, name, revision tree, noaccess */

public class RemoteProjectListItem{

	/**
	 * Revision assumed for a null or empty revision string when looking up types.
	 */
	private static final String HEAD_REVISION = "HEAD";
	private NodeEx m_Node;
	private RevisionItem m_Revision = null;

	RemoteProjectListItem( Node n ) {
		m_Node = new NodeEx(n);

		// revisions
		// this is only the root
		Node revisionsNode = NodeEx.find( n, "revision" );
		// Only the first "revision" node is used, as the root of the revision tree.
		m_Revision = new RevisionItem( null, revisionsNode );
	}

	public ID getID() {
		return new ID(m_Node.getAttribute("id"));
	}

	public String getName() {
		return m_Node.getAttribute("name");
	}

	public boolean hasNoAccess() {
		if( m_Node.hasAttribute("noaccess") && m_Node.getAttribute("noaccess").equals("true") )
			return true;
		return false;
	}

	public boolean hasDescription() {
		if( m_Node.find( "desc" ) != null )
			return true;
		return false;
	}

	public String getDescription() {
		String res = "";
		Node desc = m_Node.find( "desc" );
		if( desc != null )
			res = NodeEx.getContent( desc );

		return res;
	}

	/**
	 * Returns the type of the given revision if found, null otherwise. 
	 * @param revision a revision-string
	 * @return the type of the revision
	 */
	public String getRevisionType( String revision ){
		return findRevisionType( getRevisionTree(), revision );
	}

	/**
	 * The search is depth-first, and the first match ends it.
	 */
	private String findRevisionType( RevisionItem item, String revision ){
		String result = null;
		
		if( ( revision == null ) || (revision.length() == 0 ) )
			revision = HEAD_REVISION;

		if( item.getName().equals( revision ) )
 			result = item.getType();
 		RevisionItem[] children = item.getChildRevisions();
 		int i = 0;
 		while (i < children.length && ( result == null )  ) {
 			result = findRevisionType( children[i], revision );
			i++;
 		}		

		return result;
	}

	public RevisionItem getRevisionTree() {
		return m_Revision;
	}

	/**
	 * Returns true if the given revision exists or if the revision
	 * is null or empty; returns false otherwise.
	 */
	public boolean hasRevision( String s ) {
		// Null or empty counts as present without consulting the tree, whereas findRevisionType
		// maps it to HEAD.
		boolean result = s == null || s.length() == 0 ;
		if( !result ){
			RevisionItem item = getRevisionTree();
			result = testFindRevision( item, s );
		}
		return result;
	}

	private boolean testFindRevision( RevisionItem item, String s ) {
		boolean result = false;
		
		if( item.getName().equals( s ) ) {
			result = true;
		} else {
			RevisionItem[] items = item.getChildRevisions();
			int i = 0;
			while( !result && (i<items.length) ) {
				result = testFindRevision( items[i], s );
				i++;
			}
		}

		return result;
	}
}
