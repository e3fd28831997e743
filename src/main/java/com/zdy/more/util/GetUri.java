/*
 * Reports whether a package is installed by asking PackageManager for its info, treating
 * NameNotFoundException as not installed.
 */
package com.zdy.more.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 判断手机里是否安装了某个应用
 */
public class GetUri {

	public static boolean isAvilible(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
