/*
 * Parses the server's course answers with org.json, mostly through opt getters, so missing keys
 * fall back to empty text or zero. A malformed answer, a course that is not an object or a course
 * without a numeric id raises JSONException, which each method catches.
 */
package com.renrazo.net;

import com.renrazo.model.ContentInfo;
import com.renrazo.model.TpoItemData;
import com.renrazo.model.TpoItemInfo;
import com.renrazo.model.TpoNumber;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the server's course answers into models. A broken answer gives a count of "0" or an empty
 * number, which the screens treat as "no course".
 */
public class RequestJsonParser
{
	/**
	 * select_result: {"count":n,"data":[course...]}.
	 */
	public static TpoItemData getTPOItemData(String json)
	{
		TpoItemData data = new TpoItemData();
		List<TpoItemInfo> list = new ArrayList<TpoItemInfo>();
		data.setCount("0");
		// The list is attached before parsing, so courses read before an error are kept, while
		// count already holds the server's value.
		data.setList(list);
		try
		{
			JSONObject jo = new JSONObject(json);
			// optInt gives 0 when count is missing or not a number.
			data.setCount(String.valueOf(jo.optInt("count")));
			JSONArray ja = jo.optJSONArray("data");
			for (int i = 0; ja != null && i < ja.length(); i++)
			{
				JSONObject item = ja.getJSONObject(i);
				TpoItemInfo info = new TpoItemInfo();
				// getInt throws for a missing or non-numeric id, which ends the loop at this
				// course.
				info.setId(item.getInt("id"));
				info.setCourseName(item.optString("topic_number"));
				info.setClassName(item.optString("class_name"));
				info.setCase_number(item.optString("case_number"));
				info.setLabel(item.optString("label"));
				info.setDuration(item.optString("duration"));
				info.setTeacherName(item.optString("teacher_name"));
				info.setUpload(item.optString("upload"));
				// The null fallback, unlike the empty text of the other keys, lets callers test
				// for no picture.
				info.setPicture(item.optString("picture", null));
				list.add(info);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * case_number: {"count":n}; no count gives an empty number.
	 */
	public static TpoNumber getTpoNum(String json)
	{
		TpoNumber number = new TpoNumber();
		try
		{
			// A numeric count comes back as its text, e.g. 5 gives "5".
			number.setTpoNum(new JSONObject(json).optString("count"));
		} catch (JSONException e)
		{
			e.printStackTrace();
			number.setTpoNum("");
		}
		return number;
	}

	/**
	 * show.json: the course content; null when the answer is not an object.
	 */
	public static ContentInfo getContentInfo(String json)
	{
		try
		{
			JSONObject jo = new JSONObject(json);
			ContentInfo info = new ContentInfo();
			// Empty strings for absent keys are what AudioLeft's audio length check relies on.
			info.setAudio(jo.optString("audio"));
			info.setPpt(jo.optString("ppt"));
			info.setVideo(jo.optString("video"));
			info.setEssay(jo.optString("essay"));
			info.setTeacher(jo.optString("teacher"));
			info.setLabel(jo.optString("label"));
			info.setCategory(jo.optString("category"));
			info.setUpload(jo.optString("upload"));
			info.setIntroduce(jo.optString("introduce"));
			return info;
		} catch (JSONException e)
		{
			e.printStackTrace();
			// AudioLeft turns this null into message 2 and a toast.
			return null;
		}
	}
}
