/*
 * Orders two values descending with the same toString comparison as Asc, on the values or on a
 * named public field read by reflection; instances come only from the create factories.
 */
package com.meltanex.v2xpressapi.linq.utils;

import com.meltanex.v2xpressapi.linq.Linq;

public class Desc<T> implements Linq.Order<T> {
	// Field comparison
	private String mFieldName;

	// Private instantiation
	private Desc(String fieldName) {
		this.mFieldName = fieldName;
	}

	// Private instantiation
	private Desc() {
	}

	/**
	 * Construct a desc
	 * 
	 * @param fieldName
	 * @return
	 */
	public static <T> Desc<T> create(String fieldName) {
		return new Desc<T>(fieldName);
	}

	/**
	 * Construct a desc
	 * 
	 * @return
	 */
	public static <T> Desc<T> create() {
		return new Desc<T>();
	}

	@Override
	public int compare(T lhs, T rhs) {
		int i = 0;

		try {
			Object leftObject = mFieldName == null ? lhs : lhs.getClass()
					.getField(mFieldName).get(lhs);

			Object rightObject = mFieldName == null ? rhs : rhs.getClass()
					.getField(mFieldName).get(rhs);

			// Negating flips the order: "a" against "b" gives -1, which becomes 1, so "b" sorts
			// first. Any failure above leaves 0, so that pair counts as equal.
			i = leftObject.toString().compareTo(rightObject.toString()) * -1;
		} catch (Exception e) {
		}

		return i;
	}
}
