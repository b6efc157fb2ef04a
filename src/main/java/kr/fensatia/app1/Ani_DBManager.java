/*
 * Caches the group list in an SQLite table with one row per ItemData. insert writes a whole list
 * in one transaction, selectAll reads it back ordered by idx, and deleteAll empties the table.
 * Only index, name, ytKey, video_count and g_num are stored, so isEm and duration come back at
 * their defaults.
 */
package kr.fensatia.app1;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Keeps the programme groups of MainActivity, so that the list shows without a download while
 * the version stays the same.
 */
public class Ani_DBManager extends SQLiteOpenHelper {

	public Ani_DBManager(Context context) {
		// The file is ani_list.db at schema version 1. Raising the version number makes onUpgrade
		// run on the next open.
		super(context, "ani_list.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE ani_list (idx INTEGER, name TEXT, yt_key TEXT, "
				+ "video_count INTEGER, g_num INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards the cached rows instead of migrating them, and onCreate then rebuilds
		// the empty table.
		db.execSQL("DROP TABLE IF EXISTS ani_list");
		onCreate(db);
	}

	public void insert(ArrayList<ItemData> list) {
		SQLiteDatabase db = getWritableDatabase();
		// The whole batch is one transaction. If any insert throws, endTransaction runs without
		// setTransactionSuccessful and every row of the batch is rolled back.
		db.beginTransaction();
		try {
			for (ItemData item : list) {
				// The positional values follow the column order of onCreate: idx, name, yt_key,
				// video_count, g_num.
				db.execSQL("INSERT INTO ani_list VALUES (?, ?, ?, ?, ?)",
						new Object[] { item.index, item.name, item.ytKey,
								item.video_count, item.g_num });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public ArrayList<ItemData> selectAll() {
		ArrayList<ItemData> list = new ArrayList<ItemData>();
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT idx, name, yt_key, video_count, g_num FROM ani_list ORDER BY idx",
				null);
		// An empty table yields an empty list, not null.
		while (cursor.moveToNext()) {
			ItemData item = new ItemData();
			item.index = cursor.getInt(0);
			item.name = cursor.getString(1);
			item.ytKey = cursor.getString(2);
			item.video_count = cursor.getInt(3);
			item.g_num = cursor.getInt(4);
			list.add(item);
		}
		cursor.close();
		return list;
	}

	public void deleteAll() {
		// Removes every row but keeps the table.
		getWritableDatabase().execSQL("DELETE FROM ani_list");
	}
}
