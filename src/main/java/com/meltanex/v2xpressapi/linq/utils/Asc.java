/*
 * Orders two values ascending by their toString text, taken from the values themselves or, when a
 * field name is set, from that public field read by reflection.
 */
package com.meltanex.v2xpressapi.linq.utils;

import com.meltanex.v2xpressapi.linq.Linq;

public class Asc<T> implements Linq.Order<T>
{
	// Field comparison
	private String mFieldName = null;
	
	// Construct
	public Asc()
	{
	}

	/**
	 * Construct an asc
	 * @param fieldName
	 */
	public Asc(String fieldName)
	{
		this.mFieldName = fieldName;
	}
	
	@Override
	public int compare(T lhs, T rhs)
	{
		// Stays 0 if anything below throws, such as a missing field or a null value, so that pair
		// counts as equal.
		int i = 0;
		
		try
		{
			Object leftObject = 
					mFieldName == null ? 
							lhs : 
							lhs.getClass().getField(mFieldName).get(lhs);
			
			Object rightObject = 
					mFieldName == null ? 
							rhs : 
							rhs.getClass().getField(mFieldName).get(rhs);
			
			i = leftObject.toString().compareTo(rightObject.toString());
		}
		catch(Exception e)
		{
		}
		
		return i;
	}
}
