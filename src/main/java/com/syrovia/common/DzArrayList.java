/*
 * ArrayList that can be grown with null entries or truncated to a given size, and that makes
 * removeRange public.
 */
package com.syrovia.common;

import java.util.ArrayList;
import java.util.Collection;

public class DzArrayList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	public DzArrayList(int capacity) {
		super(capacity);
	}

	public DzArrayList() {
		super();
	}

	public DzArrayList(Collection<? extends E> collection) {
		super(collection);
	}

	public void setSize(int newSize) {
		final int nows = size();
		// A zero or negative size clears the list; growing pads with null, so going from size 2 to
		// 4 adds two nulls.
		if (newSize <= 0) {
			clear();
		} else if (newSize > nows) {
			for (int i = nows; i < newSize; i++) {
				add(null);
			}
		} else if (newSize < nows) {
			removeRange(newSize, nows);
		}
	}

	@Override
	public void removeRange(int fromIndex, int toIndex) {
		super.removeRange(fromIndex, toIndex);
	}
}
