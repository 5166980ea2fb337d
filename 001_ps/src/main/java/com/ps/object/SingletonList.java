/*
 * Implements List by keeping one element in m_Object and switching to a backing ArrayList, m_List,
 * when a second element arrives or a bulk add happens. Both fields null means empty, m_Object set
 * means one element, and m_List set means list mode. convert() is the only step from one element
 * into list mode. Once in list mode, calls delegate to m_List until clear() drops both fields,
 * even if the list later shrinks. Iterators are read-only in either mode.
 */
package com.ps.object;

import com.ps.consul.eclipse.core.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SingletonList<E> implements List<E>
{
  /**
   * Yields either the one object once or the items of a wrapped iterator. In object mode, next
   * clears the field, so hasNext turns false and a later next returns null.
   */
  private static class SingletonIterator<E> implements Iterator<E>
  {
    private Iterator<E> m_Iterator = null;
    private E m_Object = null;

    private boolean isIterator( )
    {
      if( m_Iterator != null ) return true;
      else return false;
    }

    private boolean isObject( )
    {
      if( m_Object != null ) return true;
      else return false;
    }

    public SingletonIterator( E object )
    {
      m_Object = object;
    }

    public SingletonIterator( Iterator<E> iterator )
    {
      m_Iterator = iterator;
    }

    public void remove( )
    {
      throw new UnsupportedOperationException( );
    }

    public boolean hasNext( )
    {
      boolean ret = isObject( );
      if( isIterator( ) ) ret = m_Iterator.hasNext( );
      return ret;
    }

    public E next( )
    {
      E ret = m_Object;
      m_Object = null;
      if( isIterator( ) ) ret = m_Iterator.next( );
      return ret;
    }
  }

  /**
   * Uses the same one-shot scheme for list iterators. In object mode there is only forward
   * movement: hasPrevious is false, previous returns null, and nextIndex is 0 before the object is
   * read and -1 after.
   */
  private static class SingletonListIterator<E> implements ListIterator<E>
  {
    private ListIterator<E> m_Iterator = null;
    private E m_Object = null;

    private boolean isIterator( )
    {
      if( m_Iterator != null ) return true;
      else return false;
    }

    private boolean isObject( )
    {
      if( m_Object != null ) return true;
      else return false;
    }

    public SingletonListIterator( E object )
    {
      m_Object = object;
    }

    public SingletonListIterator( ListIterator<E> iterator )
    {
      m_Iterator = iterator;
    }

    public int nextIndex( )
    {
      int ret = isObject( ) ? 0  : -1;
      if( isIterator( ) ) ret = m_Iterator.nextIndex( );
      return ret;
    }

    public int previousIndex( )
    {
      int ret = -1;
      if( isIterator( ) ) ret = m_Iterator.previousIndex( );
      return ret;
    }

    public void remove( )
    {
      throw new UnsupportedOperationException( );
    }

    public boolean hasNext( )
    {
      boolean ret = isObject( );
      if( isIterator( ) ) ret = m_Iterator.hasNext( );
      return ret;
    }

    public boolean hasPrevious( )
    {
      boolean ret = false;
      if( isIterator( ) ) ret = m_Iterator.hasPrevious( );
      return ret;
    }

    public E next( )
    {
      E ret = m_Object;
      m_Object = null;
      if( isIterator( ) ) ret = m_Iterator.next( );
      return ret;
    }

    public E previous( )
    {
      E ret = null;
      if( isIterator( ) ) ret = m_Iterator.previous( );
      return ret;
    }

    public void add( Object e )
    {
      throw new UnsupportedOperationException( );
    }

    public void set( Object e )
    {
      throw new UnsupportedOperationException( );
    }
  }

  private E m_Object = null;
  private List<E> m_List = null;

  private boolean isList( )
  {
    if( m_List != null ) return true;
    else return false;
  }

  /**
   * One-element mode is recognized by a non-null field, so a null added to an empty list leaves it
   * empty.
   */
  private boolean isObject( )
  {
    if( m_Object != null ) return true;
    else return false;
  }

  /**
   * Called only while m_Object holds the single element. It moves that element to index 0 of a new
   * ArrayList and clears the field, so the states stay exclusive.
   */
  private void convert( )
  {
    m_List = new ArrayList<E>( );
    m_List.add( m_Object );
    m_Object = null;
  }

  public int size( )
  {
    int size = 0;
    if( isObject( ) ) size = 1;
    else if( isList( ) ) size = m_List.size( );
    return size;
  }

  public void clear( )
  {
    m_Object = null;
    m_List = null;
  }

  /**
   * A list that was converted and then emptied still counts as empty.
   */
  public boolean isEmpty( )
  {
    if( !isObject( ) && ( !isList( ) || m_List.isEmpty( ) ) ) return true;
    else return false;
  }

  public Object[] toArray( )
  {
    Object[] ret = new Object[] { };
    if( isObject( ) ) ret = new Object[] { m_Object };
    else if( isList( ) ) ret = m_List.toArray( );
    return ret;
  }

  /**
   * The bounds check limits one-element mode to index 0.
   */
  public E get( int index )
  {
    if( isEmpty( ) || index < 0 || index >= size( ) )
    {
      throw new IndexOutOfBoundsException( MessageFormat.format( Messages.SingletonList_0, index, size( ) ) );
    }
    E object = null;
    if( isObject( ) && index == 0 ) object = m_Object;
    else if( isList( ) ) object = m_List.get( index );
    return object;
  }

  /**
   * In the empty state no branch applies, and null is returned for any index.
   */
  public E remove( int index )
  {
    if( isObject( ) && index != 0 )
    {
      throw new IndexOutOfBoundsException( MessageFormat.format( Messages.SingletonList_0, index, size( ) ) );
    }
    E object = null;
    if( isObject( ) && index == 0 )
    {
      object = m_Object;
      m_Object = null;
    }
    else if( isList( ) ) object = m_List.remove( index );
    return object;
  }

  /**
   * When the list is empty the index is ignored. In one-element mode the existing element moves to
   * index 0 first, so index 0 puts the new element in front and index 1 puts it after.
   */
  public void add( int index, E element )
  {
    if( !isObject( ) && !isList( ) )
    {
      m_Object = element;
    }
    else if( isObject( ) )
    {
      convert( );
      m_List.add( index, element );
    }
    else
    {
      m_List.add( index, element );
    }
  }

  /**
   * The list check may overwrite the field result without harm, because convert clears m_Object
   * before list mode begins.
   */
  public int indexOf( Object o )
  {
    int index = -1;
    if( o != null && o.equals( m_Object ) ) index = 0;
    if( isList( ) ) index = m_List.indexOf( o );
    return index;
  }

  public int lastIndexOf( Object o )
  {
    int index = -1;
    if( o != null && o.equals( m_Object ) ) index = 0;
    else if( isList( ) ) index = m_List.lastIndexOf( o );
    return index;
  }

  public boolean add( E e )
  {
    boolean ret = true;
    if( !isObject( ) && !isList( ) )
    {
      m_Object = e;
    }
    else if( isObject( ) )
    {
      convert( );
      ret = m_List.add( e );
    }
    else
    {
      ret = m_List.add( e );
    }
    return ret;
  }

  /**
   * equals is called on the argument, so a null argument never matches the field.
   */
  public boolean contains( Object o )
  {
    boolean ret = false;
    if( o != null && o.equals( m_Object ) ) ret = true;
    else if( isList( ) ) ret = m_List.contains( o );
    return ret;
  }

  public boolean remove( Object o )
  {
    boolean ret = false;
    if( o != null && o.equals( m_Object ) )
    {
      m_Object = null;
      ret = true;
    }
    else if( isList( ) )
    {
      ret = m_List.remove( o );
    }
    return ret;
  }

  /**
   * From the empty state a fresh ArrayList is created even for an empty collection, and
   * ArrayList.addAll throws there for any index other than 0.
   */
  public boolean addAll( int index, Collection<? extends E> c )
  {
    boolean ret = false;
    if( isList( ) )
    {
      ret = m_List.addAll( index, c );
    }
    else if( isObject( ) )
    {
      convert( );
      ret = m_List.addAll( index, c );
    }
    else
    {
      m_List = new ArrayList<E>( );
      ret = m_List.addAll( index, c );
    }
    return ret;
  }

  public boolean addAll( Collection<? extends E> c )
  {
    boolean ret = false;
    if( isList( ) )
    {
      ret = m_List.addAll( c );
    }    else if( isObject( ) )
    {
      convert( );
      ret = m_List.addAll( c );
    }    else
    {
      m_List = new ArrayList<E>( );
      ret = m_List.addAll( c );
    }
    return ret;
  }

  /**
   * Outside list mode, a match needs a collection of exactly one element that is the same instance
   * as the field (==, not equals), so an empty collection yields false; removeAll uses the same
   * rule.
   */
  public boolean containsAll( Collection<?> c )
  {
    boolean ret = false;
    if( isList( ) )
    {
      ret = m_List.containsAll( c );
    }
    else if( c != null && c.size( ) == 1 )
    {
      if( c.iterator( ).next( ) == m_Object ) ret = true;
    }
    return ret;
  }

  public boolean removeAll( Collection<?> c )
  {
    boolean ret = false;
    if( isList( ) )
    {
      ret = m_List.removeAll( c );
    }
    else if( isObject( ) && c != null && c.size( ) == 1 )
    {
      if( c.iterator( ).next( ) == m_Object )
      {
        m_Object = null;
        ret = true;
      }
    }
    return ret;
  }

  /**
   * In one-element mode the field is cleared unless the collection contains it; a null collection
   * changes nothing.
   */
  public boolean retainAll( Collection<?> c )
  {
    boolean ret = false;
    if( isList( ) )
    {
      ret = m_List.retainAll( c );
    }
    else if( isObject( ) && ( c != null && !c.contains( m_Object ) ) )
    {
      m_Object = null;
      ret = true;
    }
    return ret;
  }

  public Iterator<E> iterator( )
  {
    Iterator<E> iterator = new SingletonIterator<E>( m_Object );
    if( isList( ) ) iterator = new SingletonIterator<E>( m_List.iterator( ) );
    return iterator;
  }

  /**
   * In list mode this returns the ArrayList's view backed by m_List. In one-element mode only the
   * range 0 to 1 yields a new SingletonList holding the element, and any other range gives an
   * empty list.
   */
  public List<E> subList( int fromIndex, int toIndex )
  {
    List<E> list = new SingletonList<E>( );
    if( isList( ) )
    {
      list = m_List.subList( fromIndex, toIndex );
    }
    else if( isObject() )
    {
      if( fromIndex == 0 && toIndex == 1 ) list.add( m_Object );
    }
    return list;
  }

  public ListIterator<E> listIterator( )
  {
    ListIterator<E> iterator = new SingletonListIterator<E>( m_Object );
    if( isList( ) ) iterator = new SingletonListIterator<E>( m_List.listIterator( ) );
    return iterator;
  }

  /**
   * Outside list mode, only index 0 gives an iterator over the stored element; any other index
   * gives one with nothing to return.
   */
  public ListIterator<E> listIterator( int index )
  {
    ListIterator<E> iterator = new SingletonListIterator<E>( ( E ) null );
    if( isList( ) ) iterator = new SingletonListIterator<E>( m_List.listIterator( index ) );
    else if( index == 0 ) iterator = new SingletonListIterator<E>( m_Object );
    return iterator;
  }

  /**
   * With no element stored, index 0 stores the element as the single one and returns null.
   */
  public E set( int index, E element )
  {
    E ret = null;
    if( isList( ) )
    {
      ret = m_List.set( index, element );
    }
    else if( index == 0 )
    {
      ret = m_Object; m_Object = element;
    }
    else
    {
      throw new IndexOutOfBoundsException( MessageFormat.format( Messages.SingletonList_0, index, size( ) ) );
    }
    return ret;
  }

  /**
   * In one-element mode a zero-length array is grown to length one with Arrays.copyOf, which keeps
   * its component type, and a longer array gets null right after the element.
   */
  public <T> T[] toArray( T[] a )
  {
    T[] ret = a;
    if( isList( ) )
    {
      ret = m_List.toArray( a );
    }
    else if( a != null && isObject( ) )
    {
      if( a.length == 0 ) ret = Arrays.copyOf( a, 1 );
      ret[ 0 ] = (T) m_Object;
      if( ret.length > 1 ) ret[ 1 ] = null;
    }
    return ret;
  }
}
