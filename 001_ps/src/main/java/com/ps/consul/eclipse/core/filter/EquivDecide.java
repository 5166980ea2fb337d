/*
 * Two-child equivalence node: matches when every child gives the same result as the first, that
 * is, all true or all false; with no children it matches.
 */
package com.ps.consul.eclipse.core.filter;

import java.util.Iterator;

public class EquivDecide extends ListDecide
{

	public int getMinChildren()
	{
		return 2;
	}

	public int getMaxChildren()
	{
		return 2;
	}
	
	public String getType()
	{
		return "equiv";
	}

	public boolean match( Object o )
	{
		boolean result = true;
		boolean state = false;
		Iterator<IDecide> idx = m_DecideElements.iterator();
		if( idx.hasNext() )
		{
			IDecide decide = idx.next();
			state = decide.match( o );
			while( result && idx.hasNext() )
			{
				decide = idx.next();
				result = result && decide.match( o ) == state;
			}
		}
		return result;
	}
}
