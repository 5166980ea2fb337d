package com.ps.object;

/**
 * Implementation of a node with references to related other nodes
 * of the given type. Normal list behavior by default.
 * 
 */
public class Node<D>
{
  // structure members
  private Node<D> m_Succ = null;
  private Node<D> m_Prev = null;
  private D       m_Data = null;

  public Node(D data)
  {
    m_Data = data;
  }

  public D getData()
  {
    return m_Data;
  }

  public Node<D> getSucc()
  {
    return m_Succ;
  }

  public Node<D> getPred()
  {
    return m_Prev;
  }

  public void setSucc(Node<D> succ)
  {
    m_Succ = succ;
  }

  public void setPred(Node<D> pred)
  {
    m_Prev = pred;
  }

  /**
   * The new item's links are set while getSucc still returns the old successor. This node must
   * have a successor, or the call throws NullPointerException.
   */
  public void append(Node<D> item)
  {
    item.setSucc(getSucc());
    item.setPred(this);
    getSucc().setPred(item);
    setSucc(item);
  }

  public void remove()
  {
    // Both neighbours must be non-null. The removed node keeps its own links.
    getPred().setSucc(getSucc());
    getSucc().setPred(getPred());
  }
}
