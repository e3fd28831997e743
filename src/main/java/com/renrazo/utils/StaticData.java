/*
 * Public static fields with no instances, which any code can read and overwrite to share the
 * chosen course, its media and text details, and list positions. Nothing here is synchronized, so
 * each value is whatever the last writer set.
 */
package com.renrazo.utils;

import com.renrazo.model.TpoItemInfo;

import java.util.ArrayList;
import java.util.List;

public class StaticData
{
	public static List<TpoItemInfo> allinfo = new ArrayList<TpoItemInfo>();
	public static List<Boolean> listSelected = null;
	public static int tpoItemPosition = -1;
	public static int position = -1;
	public static String con_title = "diyi";

	/**
	 * Sets the ten content fields to empty strings rather than back to their initial null, so
	 * after a reset they test as empty, not null. ccPlayerDemo, contentid, chooselable and the
	 * list and position fields keep their values.
	 */
	public static void resetData()
	{
		StaticData.audio = "";
		StaticData.ppt = "";
		StaticData.video = "";
		StaticData.teachername = "";
		StaticData.category = "";
		StaticData.label = "";
		StaticData.introduce = "";
		StaticData.upload = "";
		StaticData.essay = "";
		StaticData.title = "";
	}

	public static String video = null;
	public static String audio = null;
	public static String ppt = null;
	public static String teachername = null;
	public static String label = null;
	public static String upload = null;
	public static String introduce = null;
	public static String category = null;
	public static String essay = null;
	public static String title = null;
	public static String ccPlayerDemo = null;
	public static int contentid = 0;
	public static int chooselable = 0;
	public static String tpoicIndex = "tpoindex";
	public static String titleTpo;
	public static String titleIndex;
	public static String titlePassage;
	public static String Reading = "reading";
	public static String readItem = "readItem";
	public static String Writing = "writing";
	public static String writeItem = "writeItem";
	public static String readOrWirte = "readOrWrite";

	public static String tpoItemId = "tpoitemid";
	public static String tpoItemName = "tpoitemname";
	public static String tpoItemPicture = "tpoitempicture";

}
