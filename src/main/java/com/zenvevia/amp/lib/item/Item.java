package com.zenvevia.amp.lib.item;

/**
 * A piece of the app's content: a session, an exhibitor or the group they sit in.
 */
public class Item {

	private final int parentId;
	private final String name;

	public Item(int parentId, String name) {
		this.parentId = parentId;
		this.name = name;
	}

	public int getParentId() {
		return parentId;
	}

	public String getName() {
		return name;
	}
}
