package com.meltanex.v2xpressapi.linq.utils;

import com.meltanex.v2xpressapi.linq.Linq;

/**
 * Add the utils used to help queries
 * @param <T>
 */
public class Eq<T> implements Linq.Compare<T>
{
	// Compare data
	private T compareData;
	
	private Eq(T compareData)
	{
		this.compareData = compareData;
	}
	
	/**
	 * Construct a comparer.
	 * @param compareData
	 * @return
	 */
	public static <T> Eq<T> create(T compareData)
	{
		return new Eq<T>(compareData);
	}
	
	@Override
	public boolean compare(T data) 
	{
		// A null compareData throws NullPointerException, which escapes where(); a null element
		// simply fails the match.
		return compareData.equals(data);
	}
}
