/*
 * Opens the SQLite file content.db at schema version 1 and, on its first open, creates the items
 * table.
 */
package com.zenvevia.amp.lib.item;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's content database.
 */
public class ItemDatabase extends SQLiteOpenHelper {

	public static final String TABLE_ITEMS = "items";

	public ItemDatabase(Context context) {
		super(context, "content.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A row inserted without parent_id gets 0, the value ItemManager treats as an item at the
		// top.
		db.execSQL("CREATE TABLE " + TABLE_ITEMS
				+ " (id INTEGER PRIMARY KEY, parent_id INTEGER NOT NULL DEFAULT 0, name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
