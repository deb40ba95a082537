/*
 * Filters an empty list down to elements equal to "success" and then sorts the result with Asc,
 * printing the stack trace if either step throws.
 */
package com.meltanex.v2xpressapi.test;

import com.meltanex.v2xpressapi.linq.Linq;
import com.meltanex.v2xpressapi.linq.utils.Asc;

import java.util.ArrayList;
import java.util.List;

public class Test
{
	public Test()
	{
		List<String> myList = new ArrayList<String>();
		
		try 
		{
			Linq.from(myList).where(new Linq.Compare<String>() {
				@Override
				public boolean compare(String data) {
					return data.equals("success");
				}
			}).orderBy(new Asc<String>(""));
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
