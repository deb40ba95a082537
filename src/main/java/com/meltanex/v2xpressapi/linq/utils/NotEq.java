package com.meltanex.v2xpressapi.linq.utils;

import com.meltanex.v2xpressapi.linq.Linq;

/**
 * Add the utils used to help queries
 * @param <T>
 */
public class NotEq<T> implements Linq.Compare<T>
{
	// Compare data
	private T compareData;
	
	//This construct
	public NotEq(T compareData)
	{
		this.compareData = compareData;
	}
	
	@Override
	public boolean compare(T data) 
	{
		// A null compareData throws from where(); null elements always pass.
		return !compareData.equals(data);
	}
}
