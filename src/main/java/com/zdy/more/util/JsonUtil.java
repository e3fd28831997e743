package com.zdy.more.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把json里的数组解析成对象集合
 */
public class JsonUtil {

	/**
	 * Reads the array under key and fills one new clazz per element, setting each declared field
	 * from the element's key of the same name. Bad json or a missing key gives an empty list.
	 */
	public static <T> List<T> parserArray(String json, String key, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		try {
			JSONArray ja = new JSONObject(json).getJSONArray(key);
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				T bean = clazz.newInstance();
				for (Field field : clazz.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) || !jo.has(field.getName())) {
						continue;
					}
					setField(bean, field, jo);
				}
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
		return list;
	}

	private static void setField(Object bean, Field field, JSONObject jo) throws Exception {
		String name = field.getName();
		Class<?> type = field.getType();
		field.setAccessible(true);
		if (type == String.class) {
			field.set(bean, jo.getString(name));
		} else if (type == int.class) {
			field.setInt(bean, jo.getInt(name));
		}
	}
}
