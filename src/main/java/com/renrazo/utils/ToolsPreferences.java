/*
 * Wraps one private preferences file in static getters and a string setter; init must run first,
 * because every other method reads the static field that only init assigns.
 */
package com.renrazo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's SharedPreferences. ApplicationData calls init once at start.
 */
public class ToolsPreferences
{
	private static SharedPreferences preferences;

	public static void init(Context context)
	{
		preferences = context.getSharedPreferences("tpocourse", Context.MODE_PRIVATE);
	}

	public static String getPreferences(String key)
	{
		return preferences.getString(key, null);
	}

	public static String getPreferences(String key, String defValue)
	{
		return preferences.getString(key, defValue);
	}

	public static boolean getPreferences(String key, boolean defValue)
	{
		return preferences.getBoolean(key, defValue);
	}

	public static void setPreferences(String key, String value)
	{
		// commit writes synchronously on the calling thread, and its success flag is not checked.
		preferences.edit().putString(key, value).commit();
	}
}
