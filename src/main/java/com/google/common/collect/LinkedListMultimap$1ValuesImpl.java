/*
 * Provides a sequential list view over the values of an enclosing LinkedListMultimap. Its size
 * comes from LinkedListMultimap.access$900, and its iterators wrap a NodeIterator that starts at
 * the requested index.
 */
package com.google.common.collect;

import java.util.AbstractSequentialList;
import java.util.ListIterator;

class LinkedListMultimap$1ValuesImpl extends AbstractSequentialList {
	final LinkedListMultimap this$0;

	LinkedListMultimap$1ValuesImpl(LinkedListMultimap linkedListMultimap) {
		super();
		this$0 = linkedListMultimap;
	}

	@Override
	public int size() {
		return LinkedListMultimap.access$900(this$0);
	}

	@Override
	public ListIterator listIterator(int n) {
		final LinkedListMultimap.NodeIterator nodeItr = this$0.new NodeIterator(n);
		return new LinkedListMultimap$1ValuesImpl$1(this, (ListIterator) nodeItr, nodeItr);
	}

}
