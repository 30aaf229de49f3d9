package com.zenvevia.amp.lib.item;

import android.database.Cursor;

import com.zenvevia.amp.lib.LibraryApplication;

public class ItemManager {

	/**
	 * Null when there is no item with that id.
	 */
	public static Item getItemForId(int id) {
		try (ItemDatabase database = new ItemDatabase(LibraryApplication.getInstance());
				Cursor cursor = database.getReadableDatabase().query(ItemDatabase.TABLE_ITEMS,
						new String[] {"parent_id", "name"}, "id = ?",
						new String[] {String.valueOf(id)}, null, null, null)) {
			return cursor.moveToFirst() ? new Item(cursor.getInt(0), cursor.getString(1)) : null;
		}
	}

	/**
	 * 0 for an item at the top, or one that is not there.
	 */
	public static int getParentIdForItem(int id) {
		Item item = getItemForId(id);
		return item == null ? 0 : item.getParentId();
	}
}
