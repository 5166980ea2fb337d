/*
 * Keeps elements in a doubly linked chain of Node objects between two sentinel nodes, m_Head and
 * m_Tail, whose data is null. Every mutator relinks nodes through Node and adjusts m_Size itself,
 * so size() reads a counter rather than walking the chain. Besides the index-based List methods,
 * callers can hold a Node returned by add, firstNode or getNode and pass it back to add(Node, E)
 * or remove(Node) to insert or delete there without a search. Bulk insertion at an index,
 * sublists, list iterators and set throw UnsupportedOperationException.
 */
package com.ps.object;

import com.ps.consul.eclipse.core.Messages;

import java.text.MessageFormat;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public class NodeList<E> extends AbstractCollection<E> implements List<E>
{
  /**
   * Walks forward from a given node and stops on reaching the tail sentinel; as an inner class it
   * reads m_Tail of the enclosing list.
   */
  class NodeIterator implements Iterator<E>
  {
    private Node<E> m_Cur = null;

    private NodeIterator( Node<E> cur )
    {
      m_Cur = cur;
    }

    public void remove( )
    {
      throw new UnsupportedOperationException( );
    }

    public boolean hasNext( )
    {
      if( m_Cur != m_Tail ) return true;
      else return false;
    }

    /**
     * Returns the data of the current node and then steps to its successor, so the first call
     * yields the node given to the constructor.
     */
    public E next( )
    {
      if( !hasNext( ) ) throw new NoSuchElementException( );
      E res = m_Cur.getData( );
      m_Cur = m_Cur.getSucc( );
      return res;
    }
  }

  /**
   * The head sentinel precedes the first element and the tail sentinel follows the last; clear()
   * links the two to each other.
   */
  private Node<E> m_Head = new Node<E>( null );
  private Node<E> m_Tail = new Node<E>( null );
  private int m_Size = 0;

  public NodeList( )
  {
    super( );
    // Links the two sentinels so the chain is valid before the first add.
    clear( );
  }

  public int size( )
  {
    return m_Size;
  }

  public void clear( )
  {
    m_Head.setSucc( m_Tail );
    m_Head.setPred( null );
    m_Tail.setSucc( null );
    m_Tail.setPred( m_Head );
    m_Size = 0;
  }

  public boolean isEmpty( )
  {
    if( m_Size == 0 ) return true;
    else return false;
  }

  public Object[] toArray( )
  {
    Object[] objs = new Object[ size( ) ];
    return toArray( objs );
  }

  public Node<E> firstNode( )
  {
    return isEmpty( ) ? null : m_Head.getSucc( );
  }

  public Node<E> lastNode( )
  {
    return isEmpty( ) ? null : m_Tail.getPred( );
  }

  public boolean isFirstNode( Node<E> n )
  {
    if( n == m_Head.getSucc( ) ) return true;
    else return false;
  }

  public boolean isLastNode( Node<E> n )
  {
    if( n == m_Tail.getPred( ) ) return true;
    else return false;
  }

  /**
   * Walks idx successors from the first element, so the cost grows with idx; for example, idx 2 on
   * [a, b, c] steps twice and returns the node holding c.
   */
  public Node<E> getNode( int idx )
  {
    if( idx >= size( ) || idx < 0 )
    {
      throw new IndexOutOfBoundsException(  MessageFormat.format( Messages.NodeList_0, idx, size( ) ) );
    }
    Node<E> cur = firstNode( );
    for( int i=0; i<idx; i++ ) cur = cur.getSucc( );
    return cur;
  }

  public E get( int idx )
  {
    return getNode( idx ).getData( );
  }

  public E remove( int idx )
  {
    Node<E> tmp = getNode( idx );
    tmp.remove( );
    m_Size--;
    return tmp.getData( );
  }

  /**
   * A null pred inserts at the front, right after the head sentinel. The new node is returned so
   * the caller can keep it as a handle.
   */
  public Node<E> add( Node<E> pred, E obj )
  {
    Node<E> n = new Node<E>( obj );
    if( pred != null ) pred.append( n );
    else m_Head.append( n );
    m_Size++;
    return n;
  }

  /**
   * Index 0 inserts after the head; any other index inserts after node idx-1. So idx equal to size
   * appends (size 3, idx 3 uses node 2), and a larger idx throws from getNode.
   */
  public void add( int idx, E obj )
  {
    Node<E> n = m_Head;
    if( idx != 0 )
    {
      n = getNode( idx-1 );
    }
    add( n, obj );
  }

  /**
   * Null-aware match: a null argument matches only null data, and anything else is compared with
   * equals.
   */
  private boolean same( Node<E> n, Object o )
  {
    return o == null ? n.getData( ) == null : o.equals( n.getData( ) );
  }

  /**
   * Only the tail sentinel has a null successor, so the loop ends there at the latest, and landing
   * on it means no match. For [a, b] and c, i reaches 2 at the tail and -1 is returned.
   */
  public int indexOf( Object obj )
  {
    int i = 0;
    Node<E> c = m_Head.getSucc( );
    while( c.getSucc( ) != null && !same( c, obj ) )
    {
      i++;
      c = c.getSucc( );
    }
    return c == m_Tail ? -1 : i;
  }

  /**
   * Mirror of indexOf from the end, relying on the head being the only node without a predecessor.
   */
  public int lastIndexOf( Object obj )
  {
    int i = m_Size-1;
    Node<E> c = m_Tail.getPred( );
    while( c.getPred( ) != null && !same( c, obj ) )
    {
      i--;
      c = c.getPred( );
    }
    return c == m_Head ? -1 : i;
  }

  public boolean add( E obj )
  {
    Node<E> n = new Node<E>( obj );
    m_Tail.getPred( ).append( n );
    m_Size++;
    return true;
  }

  public Node<E> getNode( Object obj )
  {
    Node<E> c = m_Head.getSucc( );
    while( c.getSucc( ) != null && !same( c, obj ) )
    {
      c = c.getSucc( );
    }
    return c != m_Tail ? c : null;
  }

  public boolean contains( Object obj )
  {
    if( getNode( obj ) != null ) return true;
    else return false;
  }

  /**
   * The node must currently be linked into this list, since m_Size drops by one on every call.
   */
  public boolean remove( Node<E> n )
  {
    n.remove( );
    m_Size--;
    return true;
  }

  public boolean remove( Object obj )
  {
    Node<E> n = getNode( obj );
    if( n != null ) remove( n );
    if( n != null ) return true;
    else return false;
  }

  public boolean addAll( int idx, Collection<? extends E> collection )
  {
    throw new UnsupportedOperationException( );
  }

  /**
   * Appends in the collection's iteration order and reports a change whenever the collection was
   * not empty.
   */
  public boolean addAll( Collection<? extends E> collection )
  {
    Iterator<? extends E> iterator = collection.iterator( );
    while( iterator.hasNext( ) ) add( iterator.next( ) );
    if( collection.isEmpty( ) ) return false;
    else return true;
  }

  /**
   * Stops at the first element not found; an empty collection yields true.
   */
  public boolean containsAll( Collection<?> collection )
  {
    boolean res = true;
    Iterator<?> iterator = collection.iterator( );
    while( res && iterator.hasNext( ) )
    {
      res = contains( iterator.next( ) );
    }
    return res;
  }

  public boolean removeAll( Collection<?> collection )
  {
    boolean res = false;
    Iterator<?> iterator = collection.iterator( );
    while( iterator.hasNext( ) )
    {
      // Removes every matching element for each entry of the collection.
      Object obj = iterator.next( );
      while( remove( obj ) ) res = true;
    }
    return res;
  }

  /**
   * The successor is fetched before the current node may be unlinked, so the walk can continue.
   * Once any node is removed, res stays true because remove(Node) always returns true.
   */
  public boolean retainAll( Collection<?> collection )
  {
    boolean res = false;
    Node<E> n = m_Head.getSucc( );
    while( n.getSucc( ) != null )
    {
      Node<E> tmp = n;
      n = n.getSucc( );
      if( !collection.contains( tmp.getData( ) ) ) res = remove( tmp );
    }
    return res;
  }

  /**
   * On an empty list the first position is the tail, so hasNext is false at once.
   */
  public Iterator<E> iterator( )
  {
    return new NodeIterator( m_Head.getSucc( ) );
  }

  public List<E> subList( int fromIndex, int toIndex )
  {
    throw new UnsupportedOperationException( );
  }

  public ListIterator<E> listIterator( )
  {
    throw new UnsupportedOperationException( );
  }

  public ListIterator<E> listIterator( int index )
  {
    throw new UnsupportedOperationException( );
  }

  public E set( int index, E element )
  {
    throw new UnsupportedOperationException( );
  }
}
