package com.ps.consul.eclipse.core;

import java.util.Comparator;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * This comparator will compare depending on a given attribute. Elements with
 * a <i>lower</i> attribute value will get <b>lower</b> compare values.
 */
class PriorityComparator 
	implements Comparator<IConfigurationElement>
{
	
	private String m_Name = null;
	private int m_Max = -1;
	
	/**
	 * @param name The attribute name dependend on sorting will be performed.
	 * @param max If a priority attribute is not present or can not be
	 * transformed to an integer, 'max / 2' will be taken instead.
	 */
	public PriorityComparator(String name, int max)
	{
		super();

		m_Name = name;
		m_Max = max;
	}
	
	/**
	 * Compares two configuration elements dependend on the attribute given in the 
	 * constructor. <br>
	 * The result is the priority value of the first element minus the
	 * priority value of the second one.
	 */
	public int compare(IConfigurationElement element1, IConfigurationElement element2)
	{
		int pri0, pri1;
		pri0 = getPriority(element1.getAttribute(m_Name), m_Max);
		pri1 = getPriority(element2.getAttribute(m_Name), m_Max);
		// Lower attribute values sort first. A missing or non-numeric value counts as max / 2, so
		// with max 100 such elements rank as 50, in the middle.
		return pri0 - pri1;
	}

	private int getPriority(final String value, final int max)
	{
		int result = max / 2;
		
		if (value != null && value.length() > 0)
		{
			try
			{
				result = Integer.parseInt(value);
			} catch (NumberFormatException nf)
			{
				result = max / 2;
			}
		}
		
		return result;
	}

}
