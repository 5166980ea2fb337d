/*
 * Holds elements under keys in one of three states, kept in two Object fields. The object can be
 * empty; it can hold a single key/element pair stored directly; or it can hold a NodeList of
 * elements together with a HashMap from each key to that element's Node. The first put stores the
 * pair directly, and a put with a second key calls convert to switch to list-and-map form, which
 * the object never leaves except through clear. The read methods dispatch on isMember and isList.
 * Contents change only through put, removeKey and clear; the List mutators and both listIterator
 * methods throw UnsupportedOperationException.
 */
package com.ps.object;

import com.ps.consul.eclipse.core.Messages;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * A cheap emulation of java.util.List, hmm, interface.
 * MappedList uses capabilities of java.util.Map and library specific NodeList objects
 * to provide all advantages of linked list and hash map combined in one object.<br>
 * The design is intended for specialized list or containers with rare but highly
 * time and memory relevant usages. Be sure that the complexity of the lists and references
 * are really needed - everything else could of course not be handled properly.
 *
 */
public class MappedList<K, E> implements List<E>
{
  /**
   * Read-only iterator over either a NodeList iterator or one held element. In the single-element
   * form, next hands out the element once and clears it, so the following hasNext returns false.
   */
  static private class MappedListIterator<E> implements Iterator<E>
  {
    private Iterator<E> m_Iterator = null;
    private E           m_Object   = null;

    private boolean isIterator()
    {
      if (m_Iterator != null) return true;
      return false;
    }

    private boolean isObject()
    {
      if (m_Object != null) return true;
      return false;
    }

    public MappedListIterator(NodeList<E> list)
    {
      m_Iterator = list.iterator();
    }

    public MappedListIterator(E object)
    {
      m_Object = object;
    }

    public void remove()
    {
      throw new UnsupportedOperationException();
    }

    public boolean hasNext()
    {
      // The wrapped iterator decides when present. Otherwise a non-null held element means one
      // element remains, and a null one, as in the empty MappedList case, means none remain.
      boolean ret = isObject();
      if (isIterator()) ret = m_Iterator.hasNext();
      return ret;
    }

    public E next()
    {
      E ret = m_Object;
      m_Object = null;
      if (isIterator()) ret = m_Iterator.next();
      return ret;
    }
  }

  /**
   * Read-only ListIterator over either a wrapped ListIterator or one held element. In the
   * single-element form it reports 0 as the next index and never has a previous element.
   */
  class MappedListListIterator implements ListIterator<E>
  {
    private ListIterator<E> m_Iterator = null;
    private E               m_Object   = null;

    private boolean isIterator()
    {
      if (m_Iterator != null) return true;
      return false;
    }

    private boolean isObject()
    {
      if (m_Object != null) return true;
      return false;
    }

    public MappedListListIterator(E object)
    {
      m_Object = object;
    }

    public MappedListListIterator(ListIterator<E> iterator)
    {
      m_Iterator = iterator;
    }

    /*
     * (non-Javadoc)
     * @see java.util.ListIterator#nextIndex()
     */
    public int nextIndex()
    {
      // Index 0 while an element is held, -1 when there is neither an element nor an iterator.
      int ret = isObject() ? 0 : -1;
      if (isIterator()) ret = m_Iterator.nextIndex();
      return ret;
    }

    /*
     * (non-Javadoc)
     * @see java.util.ListIterator#previousIndex()
     */
    public int previousIndex()
    {
      int ret = -1;
      if (isIterator()) ret = m_Iterator.previousIndex();
      return ret;
    }

    /*
     * (non-Javadoc)
     * @see java.util.ListIterator#remove()
     */
    public void remove()
    {
      throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * @see java.util.ListIterator#hasNext()
     */
    public boolean hasNext()
    {
      boolean ret = isObject();
      if (isIterator()) ret = m_Iterator.hasNext();
      return ret;
    }

    /*
     * (non-Javadoc)
     * @see java.util.ListIterator#hasPrevious()
     */
    public boolean hasPrevious()
    {
      boolean ret = false;
      if (isIterator()) ret = m_Iterator.hasPrevious();
      return ret;
    }

    /*
     * (non-Javadoc)
     * @see java.util.ListIterator#next()
     */
    public E next()
    {
      E ret = m_Object;
      if (isIterator()) ret = m_Iterator.next();
      return ret;
    }

    /*
     * (non-Javadoc)
     * @see java.util.ListIterator#previous()
     */
    public E previous()
    {
      E ret = null;
      if (isIterator()) ret = m_Iterator.previous();
      return ret;
    }

    /*
     * (non-Javadoc)
     * @see java.util.ListIterator#add(java.lang.Object)
     */
    public void add(E arg0)
    {
      throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * @see java.util.ListIterator#set(java.lang.Object)
     */
    public void set(E arg0) 
    {
      throw new UnsupportedOperationException();
    }
  }

  // if not NodeList assume simple object of Type E
  private Object m_Listing = null;
  // normally assumed to be of type K if not NodeList
  private Object m_Mapping = null;

  /**
   * Very conditional operator for simple reference case.
   * Due to the fact that the element itself can be a NodeList
   * we have to make an extra simplification.
   */
  private boolean isMember()
  {
    // A null m_Listing counts as neither member nor list, so a pair stored with a null element
    // reads as empty.
    if (m_Listing != null && !(m_Listing instanceof NodeList<?>)) return true;
    return false;
  }

  @SuppressWarnings("unchecked")
  private E getMember()
  {
    E member = (E) m_Listing;
    return member;
  }

  @SuppressWarnings("unchecked")
  private K getKey()
  {
    K key = (K) m_Mapping;
    return key;
  }

  private boolean isList()
  {
    return (m_Listing instanceof NodeList<?>);
  }

  @SuppressWarnings("unchecked")
  private NodeList<E> getList()
  {
    NodeList<E> list = (NodeList<E>) m_Listing;
    return list;
  }

  @SuppressWarnings("unchecked")
  private Map<K, Node<E>> getMap()
  {
    Map<K, Node<E>> map = (Map<K, Node<E>>) m_Mapping;
    return map;
  }

  /**
   * True before the first put, after clear, and after removeKey of the single pair. In list form
   * m_Listing stays a NodeList even when all nodes are removed, so it is not initial again until
   * clear.
   */
  private boolean isInit()
  {
    // both members points always to the same object type
    // so just check one member for identity
    if(m_Listing == null) return true;
    else return false;
  }

  public void add(int arg0, E arg1)
  {
    throw new UnsupportedOperationException();
  }

  public boolean add(E arg0)
  {
    throw new UnsupportedOperationException();
  }

  public boolean addAll(Collection<? extends E> arg0)
  {
    throw new UnsupportedOperationException();
  }

  public boolean addAll(int arg0, Collection<? extends E> arg1)
  {
    throw new UnsupportedOperationException();
  }

  public void clear()
  {
    // Dropping both references returns the object to its initial state, including from list form;
    // no other method leaves list form.
    m_Listing = null;
    m_Mapping = null;
  }

  public boolean contains(Object arg0)
  {
    boolean ret = false;
    // The else pairs with the inner if, so the list lookup also runs only for a non-null argument,
    // and null always yields false.
    if (arg0 != null) if (isMember()) ret = arg0.equals(getMember());
    else if (isList()) ret = getList().contains(arg0);
    return ret;
  }

  public boolean containsAll(Collection<?> arg0)
  {
    boolean ret = false;
    // In single form only a one-element collection can match, and an empty or larger collection
    // yields false; list form delegates to NodeList.containsAll.
    if (arg0 != null) if (arg0.size() == 1 && isMember()) ret = arg0.iterator().next().equals(getMember());
    else if (isList()) ret = getList().containsAll(arg0);
    return ret;
  }

  public E get(int arg0)
  {
    // Only emptiness and the lower bound are checked here. In single form index 0 returns the
    // element, and list-form indices are passed on to NodeList.get.
    if (isEmpty() || arg0 < 0) throw new IndexOutOfBoundsException(MessageFormat.format(Messages.MappedList_0, 
                                                                                        arg0, size()));
    E object = null;
    if (arg0 == 0 && isMember()) object = getMember();
    else if (isList()) object = getList().get(arg0);
    return object;
  }

  public int indexOf(Object arg0)
  {
    int index = -1;
    if (arg0 == null) return index;
    // The member and list branches are exclusive, so at most one sets the index. A null argument
    // is reported as not found before either check.
    if (isMember() && arg0.equals(getMember())) index = 0;
    if (isList()) index = getList().indexOf(arg0);
    return index;
  }

  public boolean isEmpty()
  {
    // Empty when there is neither a member nor a list, or when list form holds a NodeList that
    // removeKey has emptied.
    if (!isMember()) if (!isList() || getList().isEmpty()) return true;
    return false;
  }

  public Iterator<E> iterator()
  {
    Iterator<E> iterator = null;
    // In the empty state the held element is null, so the resulting iterator reports no elements.
    if (isList()) iterator = new MappedListIterator<E>(getList());
    else iterator = new MappedListIterator<E>(getMember());
    return iterator;
  }

  public int lastIndexOf(Object arg0)
  {
    int index = -1;
    if (arg0 == null) return index;
    if (isMember() && arg0.equals(getMember())) index = 0;
    else if (isList()) index = getList().lastIndexOf(arg0);
    return index;
  }

  public ListIterator<E> listIterator()
  {
    throw new UnsupportedOperationException();
  }

  public ListIterator<E> listIterator(int arg0)
  {
    throw new UnsupportedOperationException();
  }

  public E remove(int arg0)
  {
    throw new UnsupportedOperationException();
  }

  public boolean remove(Object arg0)
  {
    throw new UnsupportedOperationException();
  }

  public boolean removeAll(Collection<?> arg0)
  {
    throw new UnsupportedOperationException();
  }

  public boolean retainAll(Collection<?> arg0)
  {
    throw new UnsupportedOperationException();
  }

  public E set(int arg0, E arg1)
  {
    throw new UnsupportedOperationException();
  }

  public int size()
  {
    // 1 in single form, the NodeList size in list form, and 0 when empty.
    int size = isMember() ? 1 : isList() ? getList().size() : 0;
    return size;
  }

  public List<E> subList(int arg0, int arg1)
  {
    throw new UnsupportedOperationException();
  }

  public Object[] toArray()
  {
    Object[] ret = new Object[0];
    if (isMember()) ret = new Object[] { getMember() };
    else if (isList()) ret = getList().toArray();
    return ret;
  }

  @SuppressWarnings("unchecked")
  public <T> T[] toArray(T[] arg0)
  {
    // Starting from the caller's array means the empty state returns that array unchanged.
    Object[] ret = arg0;
    if (isList()) ret = getList().toArray(arg0);
    // may throw ArrayStoreException if the member does not fit the array type
    else if (arg0 != null && isMember())
    {
      // A zero-length array is replaced by a one-slot copy of the same component type. A longer
      // array gets the element in slot 0 and keeps its other slots as they were.
      if (arg0.length < 1) ret = Arrays.copyOf(arg0, 1);
      ret[0] = (T) getMember();
    }
    return (T[]) ret;
  }

  /**
   * convert structure from simple list to master-detail.
   */
  private void convert()
  {
    // the mapped list is just a simple list
    // convert it into master-detail
    E e = getMember();

    // convert into list...
    m_Listing = new NodeList<E>();
    // The element was read into e before m_Listing was replaced, so it becomes the first node;
    // null is passed as the position argument.
    Node<E> node = getList().add(null, e);

    // attach to map
    K k = getKey();
    // The key was read before m_Mapping is overwritten here, so the former pair becomes the map's
    // first entry instead of being lost.
    m_Mapping = new HashMap<K, Node<E>>();
    getMap().put(k, node);

  }

  public boolean containsKey(K arg0)
  {
    // In single form the argument is compared with the stored key itself; in list form the map
    // lookup replaces that result.
    boolean ret = arg0 != null && arg0.equals(m_Mapping);
    if (isList()) ret = getMap().containsKey(arg0);
    return ret;
  }

  public boolean containsValue(E arg0)
  {
    // Single form compares with the held element; in list form m_Listing holds the NodeList, and
    // NodeList.contains decides instead.
    boolean ret = arg0 != null && arg0.equals(m_Listing);
    if (isList()) ret = getList().contains(arg0);
    return ret;
  }

  public E get(K arg0)
  {
    E ret = null;
    // Returns null when the key is unknown in either form, and also when the object is empty.
    if (isMember() && getKey().equals(arg0)) ret = getMember();
    else if (isList())
    {
      Node<E> node = getMap().get(arg0);
      ret = node == null ? null : node.getData();
    }
    return ret;
  }

  public Set<K> keySet()
  {
    Set<K> keys = new HashSet<K>();
    // Single form returns a fresh set holding the one key, so changes to it do not reach this
    // object. List form returns the HashMap's live key view.
    if (isMember()) keys.add(getKey());
    else if (isList()) keys = getMap().keySet();
    return keys;
  }

  public E put(K key, E obj)
  {
    E ret = null;
    // There are three cases. An empty object stores the pair directly and returns null. The single
    // pair's own key replaces the element and returns the old one. A different key converts to
    // list form and appends. Example: put(a,x) returns null, put(a,y) returns x, and put(b,z)
    // converts and returns z.
    if (isInit())
    {
      m_Mapping = key;
      m_Listing = obj;
    }
    else if (isMember() && getKey().equals(key))
    {
      ret = getMember();
      m_Listing = obj;
    }
    else if (isMember())
    {
      convert();
      // Right after convert, the last node is the former single element, so the new element
      // follows it in list order.
      Node<E> node = getList().add(getList().lastNode(), obj);
      getMap().put(key, node);
      ret = obj;
    }
    else
    {
      // In list form the element is appended after the current last node and the key is mapped to
      // its new node. The return value is obj itself, not a replaced element.
      Node<E> node = getList().add(getList().lastNode(), obj);
      getMap().put(key, node);
      ret = obj;
    }
    return ret;
  }

  public Collection<E> values()
  {
    // A HashSet collects the elements, so equal elements collapse into one and list order is not
    // kept.
    Collection<E> values = new HashSet<E>();
    if (isMember()) values.add(getMember());
    else if (isList()) values.addAll(getList());
    return values;
  }

  public Object removeKey(K arg0)
  {
    E ret = null;
    // Removing the single pair returns the object to its initial state. In list form the node is
    // taken out of the map and unlinked from the NodeList; an unknown key changes nothing and
    // returns null.
    if (isMember() && getKey().equals(arg0))
    {
      ret = getMember();
      m_Listing = null;
      m_Mapping = null;
    }
    else if (isList())
    {
      Node<E> n = getMap().remove(arg0);
      if (n != null)
      {
        getList().remove(n);
        ret = n.getData();
      }
    }
    return ret;
  }

  /**
   * Inserts obj under key directly after the node mapped to prevKey; otherwise it follows the same
   * three cases as put(key, obj).
   */
  public E put(K prevKey, K key, E obj)
  {
    E ret = null;
    // No predecessor can exist before the first element, so a non-null prevKey on an empty object
    // throws.
    if (isInit() && prevKey != null) throw new IndexOutOfBoundsException();
    if (isInit())
    {
      m_Mapping = key;
      m_Listing = obj;
    }
    else if (isMember() && getKey().equals(key) && prevKey != null) throw new IndexOutOfBoundsException();
    else if (isMember() && getKey().equals(key))
    {
      // Replacing the single pair's element is allowed only with a null prevKey; with a non-null
      // one the preceding branch throws.
      ret = getMember();
      m_Listing = obj;
    }
    else if (isMember())
    {
      // the mapped list is just a simple list
      // convert it into master-detail
      convert();

      // attach new node...
      Node<E> node = getMap().get(prevKey);
      // After convert, a prevKey equal to the former single key finds that element's node. An
      // unknown prevKey gives a null node, which is passed to NodeList.add as the position, as
      // convert does.
      Node<E> nNode = getList().add(node, obj);
      getMap().put(key, nNode);
      ret = obj;
    }
    else
    {
      // attach new node...
      Node<E> node = getMap().get(prevKey);
      // The new node is registered under key after being linked, so get(key) and removeKey(key)
      // can reach it.
      Node<E> nNode = getList().add(node, obj);
      getMap().put(key, nNode);
      ret = obj;
    }
    return ret;
  }
}
