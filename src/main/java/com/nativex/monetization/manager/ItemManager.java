package com.nativex.monetization.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Items the server hands out a batch at a time; a full batch means it may hold more.
 */
public class ItemManager<T> {

	private final List<T> items = new ArrayList<T>();
	private int batchSize = 10;
	private boolean hasMore = false;

	public void clear() {
		items.clear();
		hasMore = false;
	}

	/** The item at that index, or null. */
	public T get(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	public List<T> getItems() {
		// This is the live list, not a copy; sorting it reorders the manager.
		return items;
	}

	public boolean hasMore() {
		return hasMore;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	public int size() {
		return items.size();
	}

	protected void addBatch(List<T> batch) {
		items.addAll(batch);
		// A batch of exactly batchSize counts as possibly more. With a size of 10, 10 items give
		// true and 9 give false.
		hasMore = batch.size() >= batchSize;
	}

	protected int getBatchSize() {
		return batchSize;
	}
}
