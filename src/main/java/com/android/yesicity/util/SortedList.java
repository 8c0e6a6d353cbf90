package com.android.yesicity.util;

import java.util.Collection;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A LinkedList kept in ascending natural order: add inserts after any equal elements, so
 * getLast() is the greatest element.
 */
public class SortedList<T extends Comparable<? super T>> extends LinkedList<T> {
	private static final long serialVersionUID = 1L;

	@Override
	public boolean add(T t) {
		ListIterator<T> it = listIterator(size());
		while (it.hasPrevious()) {
			if (it.previous().compareTo(t) <= 0) {
				it.next();
				break;
			}
		}
		it.add(t);
		return true;
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		for (T t : c) {
			add(t);
		}
		return !c.isEmpty();
	}
}
