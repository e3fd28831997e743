/*
 * Keeps a SQLite record of recently viewed TPO names with a time string for each, one row per
 * name. update_last_tpo inserts a name the first time and only rewrites its time afterwards, and
 * query_last_tpo reads the names back newest first. Both methods open and close the database
 * through the helper passed in, while the table and column names come from this object's fields.
 */
package com.renrazo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DBHelperLastBrowseTpo extends SQLiteOpenHelper
{
	public String tableName = "tpoLastBrowseTable";
	public String idName = "id";
	public String tpoName = "tpoName";
	public String timeName = "time";

	public DBHelperLastBrowseTpo(Context context)
	{
		// Schema version 2, so a device holding a lower version goes through onUpgrade.
		super(context, "LastBrowseTpo.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		String sql = "create table " + tableName + "(" + idName
				+ " integer primary key autoincrement," + tpoName
				+ " varchar(8) not null," + timeName + " varchar(14) not null)";
		db.execSQL(sql);
	}

	/**
	 * 
	 * @param helper
	 *            sqlite helper
	 * @param tpo_name
	 *            tpo该有的最近浏览名称，如TPO1
	 * @param time
	 *            当前时间
	 */
	public void update_last_tpo(DBHelperLastBrowseTpo helper, String tpo_name,
			String time)
	{
		// Looks the name up first so a repeat visit updates its row instead of adding a duplicate.
		// The cursor is used only for its count.
		SQLiteDatabase sql_db = helper.getWritableDatabase();
		String whereClause = "tpoName=?";
		String[] whereArgs =
		{ tpo_name };
		Cursor cursor = sql_db.query(tableName, null, whereClause, whereArgs,
				null, null, null);
		ContentValues cv = new ContentValues();
		cv.put(tpoName, tpo_name);
		cv.put(timeName, time);
		if (cursor == null || cursor.getCount() == 0)
		{
			sql_db.insert(tableName, null, cv);
		} else
		{
			sql_db.update(tableName, cv, whereClause, whereArgs);
		}
		if (cursor != null)
		{
			cursor.close();
		}
		sql_db.close();
	}

	public List<String> query_last_tpo(DBHelperLastBrowseTpo helper)
	{
		SQLiteDatabase sql_db = helper.getReadableDatabase();
		// Sorts by the time column as text, so stored times must sort as text in the same order as
		// the times themselves, for example fixed-width digits.
		Cursor cursor = sql_db.query(tableName, null, null, null, null, null,
				"time desc");
		if (cursor != null)
		{
			List<String> tpo_tempList = new ArrayList<String>();
			while (cursor.moveToNext())
			{
				tpo_tempList.add(cursor.getString(cursor
						.getColumnIndex("tpoName")));
			}
			cursor.close();
			sql_db.close();
			return tpo_tempList;
		}
		sql_db.close();
		// Null only when the query gives no cursor; an empty table yields an empty list.
		return null;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Drops the table and creates it again, so an upgrade erases the whole browse history.
		String sql = "drop table " + tableName;
		db.execSQL(sql);
		sql = "create table "+tableName+"("+idName+" integer primary key autoincrement,"+tpoName+" varchar(8) not null,"+timeName+" varchar(14) not null)";
		db.execSQL(sql);
	}
}
