/*
 * Opens the on-device bookmark database at version 1, creates its one table on first open, and
 * reads every row ordered by mark time.
 */
package cn.talvizo.silkroad.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.talvizo.silkroad.db.CollectArticleInfo;

import java.util.ArrayList;

/** The bookmarked articles kept on the device: table collectarticle(docid, text, marktime). */
public class CollectDataBase extends SQLiteOpenHelper {

	public CollectDataBase(Context context) {
		// The helper calls onCreate only when the database file does not exist yet.
		super(context, "collect.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE collectarticle (docid TEXT, text TEXT, marktime INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Newest mark first. */
	public ArrayList<CollectArticleInfo> getOrderedList() {
		ArrayList<CollectArticleInfo> list = new ArrayList<CollectArticleInfo>();
		// Returns all rows, and an empty table gives an empty list.
		Cursor c = getReadableDatabase().rawQuery("SELECT docid, text, marktime FROM collectarticle ORDER BY marktime DESC", null);
		while (c.moveToNext()) {
			// Columns are read by their position in the SELECT: doc id, text, then mark time as a
			// string.
			list.add(new CollectArticleInfo(c.getString(0), c.getString(1), c.getString(2)));
		}
		c.close();
		return list;
	}
}
