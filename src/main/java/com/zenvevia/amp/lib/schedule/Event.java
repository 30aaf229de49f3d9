package com.zenvevia.amp.lib.schedule;

/**
 * An agenda event for one item.
 */
public class Event {

	private final int itemId;

	public Event(int itemId) {
		this.itemId = itemId;
	}

	public int getItemId() {
		return itemId;
	}
}
