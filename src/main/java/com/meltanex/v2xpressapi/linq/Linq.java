/*
 * Wraps a list so filtering and sorting can be chained, and lets the wrapper itself be used as
 * that list. where copies matching elements into a new ArrayList and swaps it in as the wrapped
 * list, while orderBy sorts the wrapped list in place; both return the same instance. Every List
 * method forwards to whichever list is wrapped at that moment, so it sees the result of the latest
 * query.
 */
package com.meltanex.v2xpressapi.linq;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class Linq<T> implements List<T>
{
	// Private field storing data interface
	private List<T> mData;

	// Private constructor
	private Linq(List<T> data)
	{
		// The reference is kept as given, so until where swaps in its own list, orderBy and the
		// mutating List methods act on the caller's list.
		this.mData = data;
	}

	// Entry point wrapping a list for querying
	public static <T> Linq<T> from(List<T> data)
	{
		return new Linq<T>(data);
	}

	// Interface comparison
	public interface Compare<T>
	{
		public boolean compare(T data);
	}

	// Interface sort
	public interface Order<T> extends Comparator<T>
	{
	}

	/**
	 * linq aware where
	 * @param comparer
	 * @return 
	 * @throws Exception
	 */
	public Linq<T> where(Compare<T> comparer) throws Exception
	{
		// Collecting into a fresh list leaves the source untouched and keeps matches in their
		// original order, so [a, b, a] filtered by equality with a gives a new [a, a].
		List<T> pData = new ArrayList<T>();

		// Retrieving data models
		for(T elem : mData)
		{
			if(comparer.compare(elem))
			{
				pData.add(elem);
			}
		}
		
		// From here on the wrapper holds only the matches, so later calls filter or sort this list
		// rather than the original.
		mData = pData;

		return this;
	}
	
	/**
	 * linq aware orderBy
	 * @param comparer
	 * @return
	 * @throws Exception
	 */
	public Linq<T> orderBy(Order<T> comparer) throws Exception
	{
		// Sorts in place with a stable sort, so elements the comparer reports as equal keep their
		// relative order.
		Collections.sort(mData, comparer);

		return this;
	}

	public List<T> toList()
	{
		// Returns the wrapped list itself, so changes to the result show through the wrapper.
		return mData;
	}
	
	@Override
	public boolean add(T object) {
		return mData.add(object);
	}

	@Override
	public void add(int location, T object) {
		mData.add(location, object);
	}

	@Override
	public boolean addAll(Collection<? extends T> collection) {
		return mData.addAll(collection);
	}

	@Override
	public boolean addAll(int location, Collection<? extends T> collection) {
		return mData.addAll(location, collection);
	}

	@Override
	public void clear() {
		mData.clear();
	}

	@Override
	public boolean contains(Object object) {
		return mData.contains(object);
	}

	@Override
	public boolean containsAll(Collection<?> collection) {
		return mData.containsAll(collection);
	}

	@Override
	public T get(int location) {
		return mData.get(location);
	}

	@Override
	public int indexOf(Object object) {
		return mData.indexOf(object);
	}

	@Override
	public boolean isEmpty() {
		return mData.isEmpty();
	}

	@Override
	public Iterator<T> iterator() {
		return mData.iterator();
	}

	@Override
	public int lastIndexOf(Object object) {
		return mData.lastIndexOf(object);
	}

	@Override
	public ListIterator<T> listIterator() {
		return mData.listIterator();
	}

	@Override
	public ListIterator<T> listIterator(int location) {
		return mData.listIterator(location);
	}

	@Override
	public T remove(int location) {
		return mData.remove(location);
	}

	@Override
	public boolean remove(Object object) {
		return mData.remove(object);
	}

	@Override
	public boolean removeAll(Collection<?> collection) {
		return mData.removeAll(collection);
	}

	@Override
	public boolean retainAll(Collection<?> collection) {
		return mData.retainAll(collection);
	}

	@Override
	public T set(int location, T object) {
		return mData.set(location, object);
	}

	@Override
	public int size() {
		return mData.size();
	}

	@Override
	public List<T> subList(int start, int end) {
		return mData.subList(start, end);
	}

	@Override
	public Object[] toArray() {
		return mData.toArray();
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return mData.toArray(array);
	}
	
	// Method to return the first element, if it does not return null
	public T first()
	{
		// The size check keeps an empty list from throwing; a null result can also mean the first
		// element is null.
		return mData.size() > 0 ? mData.get(0) : null;
	}
}
