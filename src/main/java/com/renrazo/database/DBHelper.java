/*
 * Wraps the collection.db file through SQLiteOpenHelper, opening a readable or writable handle per
 * call. Lookups and deletes match on webid, while the listing hands back an open cursor.
 */
package com.renrazo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The collection table: one row per saved course, keyed by the course id (webid).
 */
public class DBHelper extends SQLiteOpenHelper
{
	private static final String TABLE = "collection";

	public DBHelper(Context context)
	{
		super(context, "collection.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// webid is not unique in the schema, so inserting one course twice gives two rows;
		// is_collected is then still true and delete_collection removes both.
		db.execSQL("create table " + TABLE + "(_id integer primary key autoincrement,"
				+ "webid integer not null,title varchar,teacher varchar,duration varchar,"
				+ "time varchar,iconpath varchar)");
	}

	/**
	 * All saved courses, newest first. The caller closes the cursor.
	 */
	public Cursor query_collection()
	{
		// _id autoincrements, so descending id is reverse insert order.
		return getReadableDatabase().query(TABLE, null, null, null, null, null, "_id desc");
	}

	public boolean is_collected(int webid)
	{
		Cursor cursor = getReadableDatabase().query(TABLE, null, "webid=?",
				new String[] { String.valueOf(webid) }, null, null, null);
		// Any matching row counts; the cursor is closed before returning.
		boolean found = cursor.getCount() > 0;
		cursor.close();
		return found;
	}

	public void insert_collection(int webid, String title, String teacher,
			String duration, String time, String iconpath)
	{
		ContentValues values = new ContentValues();
		values.put("webid", webid);
		values.put("title", title);
		values.put("teacher", teacher);
		values.put("duration", duration);
		values.put("time", time);
		values.put("iconpath", iconpath);
		getWritableDatabase().insert(TABLE, null, values);
	}

	public void delete_collection(int webid)
	{
		getWritableDatabase().delete(TABLE, "webid=?", new String[] { String.valueOf(webid) });
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
