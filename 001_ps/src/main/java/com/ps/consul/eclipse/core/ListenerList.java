/*
 * Keeps a set of listeners with no null or duplicate entries and hands out snapshot copies as an
 * array or a list. Each snapshot is cached when it is first built and reused until add, remove or
 * clear changes the content, which drops both caches. When the list is empty, a shared empty array
 * or list is returned instead.
 */
package com.ps.consul.eclipse.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Synchronized list of listeners which caches the last returned array and list.
 * 
 *
 */
public class ListenerList<T>
{

	private final List<T>  m_Listeners        = Collections.synchronizedList(new Vector<T>());

	private static final Object[] m_EmptyArray = new Object[0];

	private final List<T>  m_EmptyList        = new ArrayList<T>();

	private Object[] m_LastArray = null;

	private  List<T> m_LastList  = null;
	public ListenerList()
	{
	}

	public synchronized boolean add(T listener)
	{
		boolean res = false;
		if (listener != null && !m_Listeners.contains(listener))
		{
			m_LastArray = null;
			m_LastList  = null;
			m_Listeners.add(listener);
			res = true;
		}
		return res;
	}

	public synchronized boolean remove(T listener)
	{
		boolean result = false;
		if (m_Listeners.contains(listener))
		{
			m_LastArray = null;
			m_LastList  = null;
			m_Listeners.remove(listener);
			result = true;
		}
		return result;
	}

	public boolean isEmpty()
	{
		return m_Listeners.isEmpty();
	}
	
	public synchronized void clear()
	{
		m_LastArray = null;
		m_LastList  = null;
		m_Listeners.clear();
	}
	
	/**
	 * Prefer to use <code>getListenerList</code> to avoid cast exceptions.
	 */
	@Deprecated
	public synchronized Object[] getListeners()
	{
		Object[] res = null;
		
		if (isEmpty())
		{
			res = m_EmptyArray;
		}
		else if (m_LastArray != null)
		{
			res = m_LastArray;
		}
		else
		{
			// Callers get this same cached array until the next change, so they must not write
			// into it; the same holds for the cached list below and for the shared empty
			// instances.
			res = m_Listeners.toArray();
			m_LastArray = res;
		}
		
		return res;
	}
	
  public synchronized List<T> getListenerList()
	{
		List<T> list = null;
		if (isEmpty())
		{
			list = m_EmptyList;
		}
		else if (m_LastList != null) 
		{
			list = m_LastList;
		}
		else
		{
			list = new ArrayList<T>(m_Listeners);
			m_LastList = list;
		}
		
		return list;
	}
}
