package com.zdy.more.util;

import java.io.File;

/**
 * 清除缓存
 */
public class ClearCache {

	/**
	 * Deletes dir and everything under it. A null or missing dir does nothing and returns false.
	 */
	public static boolean deleteDir(File dir) {
		if (dir == null) {
			return false;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDir(file);
				} else {
					file.delete();
				}
			}
		}
		return dir.delete();
	}
}
