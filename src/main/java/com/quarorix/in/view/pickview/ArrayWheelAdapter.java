package com.quarorix.in.view.pickview;

import java.util.List;

/**
 * The items of a WheelView. maxLength is the item length, in characters, that the wheel makes
 * room for; -1 lets the wheel measure its widest item.
 */
public class ArrayWheelAdapter<T> {
	private List<T> items;
	private int maxLength;

	public ArrayWheelAdapter(List<T> items) {
		this(items, -1);
	}

	public ArrayWheelAdapter(List<T> items, int maxLength) {
		this.items = items;
		this.maxLength = maxLength;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.valueOf(items.get(index));
	}

	public int getMaximumLength() {
		return maxLength;
	}
}
