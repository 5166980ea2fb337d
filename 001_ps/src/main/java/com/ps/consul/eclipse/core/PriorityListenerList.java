package com.ps.consul.eclipse.core;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class supports the usage of it's members as list members. It uses the 
 * members 'getPriority()' method to compare them in order to achieve a priority
 * based list.
 *
 */
public class PriorityListenerList<T extends IPriorityListener>
{

	private class PriComparator implements Comparator<IPriorityListener>{
		public int compare(IPriorityListener l0, IPriorityListener l1)
		{
			// Listeners are ordered by ascending priority.
			return l0.getPriority() - l1.getPriority();
		}
	}
	
	private boolean m_NeedSort = false;
	private final ListenerList<T> m_Listeners = new ListenerList<T>();
	private final PriorityListenerList<T>.PriComparator m_Comp = new PriComparator();
	
	public PriorityListenerList()
	{
		super();
	}

	public void add(T listener)
	{
		// Every change marks the list unsorted, so sorting is done only on the next read after a
		// change.
		m_NeedSort = true;
		m_Listeners.add(listener);
	}
	
	public boolean remove(T listener)
	{
		m_NeedSort = true;
		return m_Listeners.remove(listener);
	}
	
	public boolean isEmpty()
	{
		return m_Listeners.isEmpty();
	}
	
	public void clear()
	{
		m_NeedSort = true;
		m_Listeners.clear();
	}
	
	/**
	 * If the list is not yet sorted, this method will sort it and return
	 * it. 
	 * 
	 * @return the listener list, sorted by priority.
	 */
	public List<T> getListeners()
	{
		List<T> list = m_Listeners.getListenerList();
		
		if (m_NeedSort)
		{
			// The list returned by the ListenerList is sorted in place.
			Collections.sort(list, m_Comp);
			m_NeedSort = false;
		}
		
		return list;
	}
}
