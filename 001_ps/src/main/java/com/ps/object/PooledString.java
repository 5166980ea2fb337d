/*
 * Wraps a string taken from a lazily created shared StringPool, so equal contents can share one
 * String instance, and compares and hashes by that string's content.
 */
package com.ps.object;

public class PooledString extends StringPool
{
  private static StringPool DEFAULT = null;
  private static StringPool getDefault( )
  {
    if( DEFAULT == null ) DEFAULT = new StringPool( );
    return DEFAULT;
  }

  /**
   * The pool is created inside this synchronized method, so concurrent first calls cannot make two
   * pools.
   */
  public synchronized static String pool( String s )
  {
    return getDefault( ).pooling( s );
  }

  private String m_String = null;

  public PooledString( )
  {
    m_String = pool( "" );
  }

  public PooledString( String s )
  {
    this( );
    m_String = pool( s );
  }

  public boolean equals( Object object )
  {
    if( object instanceof PooledString )
    {
      return m_String.equals( object.toString( ) );
    }
    else if( object instanceof String )
    {
      return m_String.equals( object );
    }
    else
    {
      return super.equals( object );
    }
  }

  public int hashCode( )
  {
    return m_String.hashCode( );
  }

  public String toString( )
  {
    return m_String;
  }
}
