package com.renrazo.utils;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageButton;
import android.widget.Toast;

import com.renrazo.database.DBHelper;
import com.jalrodex.tpocourse.R;

/**
 * The favourite star of the player screen. The state is read from the collection table each
 * time; the flag and cursor arguments of the callers are not needed for that.
 */
public class Traverse
{
	/**
	 * Shows the star as saved or not for the course id.
	 */
	public static void changeCollection(ImageButton star, Context context,
			boolean flag, Cursor cursor, DBHelper db, int id)
	{
		star.setImageResource(db.is_collected(id) ? R.drawable.collection_after
				: R.drawable.collection_before);
	}

	/**
	 * Removes the course when it is saved, else saves it, then updates the star and says so.
	 */
	public static void traverseBook(ImageButton star, Context context,
			boolean flag, Cursor cursor, DBHelper db, String title, int id,
			String teacher, String upload, String duration, String picture)
	{
		if (db.is_collected(id))
		{
			db.delete_collection(id);
			Toast.makeText(context, "已取消收藏", Toast.LENGTH_SHORT).show();
		} else
		{
			db.insert_collection(id, title, teacher, duration, upload, picture);
			Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
		}
		changeCollection(star, context, flag, cursor, db, id);
	}
}
