/*
 * Opens a SQLite database with a tponumber table of topic strings and a search table of titles.
 * insert_tpo adds one topic per call, and the two query methods hand back open cursors that the
 * caller has to close.
 */
package com.renrazo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelperTPO extends SQLiteOpenHelper {
 private String sql;
 public String tableName="tpoLastBrowseTable";
 public String idName="id";
 public String tpoName="tpoName";
 public String timeName="time";
	public DBHelperTPO(Context context) {
		// Version 2 with an empty onUpgrade, so moving to a new version keeps the old tables as
		// they are.
		super(context, "tponumber1.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		 sql = "create table tponumber(_id integer primary key not null,topic_number varchar not null)";
		 db.execSQL(sql);
		 // The table that query_search reads.
		 db.execSQL("create table search(_id integer primary key not null,title varchar)");
	
	}
	public void insert_tpo(String title)
	{
		ContentValues c=new ContentValues();
		SQLiteDatabase s=getWritableDatabase();
		c.put("topic_number", title);		
		s.insert("tponumber", null, c);
		s.close();
	}
	public Cursor query_tpo()
	{
		SQLiteDatabase s=getReadableDatabase();
		// Sorted as text, so '10' comes before '2'. The database is left open so the cursor can
		// still be read.
		Cursor c=s.query("tponumber", new String[]{"topic_number"}, null, null,null, null, "topic_number asc");		
		return c;
	}
	public Cursor query_search()
	{
		SQLiteDatabase s=getReadableDatabase();
		Cursor c=s.query("search", new String[]{"_id","title"}, null, null,null, null, null);		
		return c;
	}
	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
