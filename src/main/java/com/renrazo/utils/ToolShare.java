/*
 * Keeps one shared instance whose installed map, filled by the register calls, decides each share.
 * A share either shows a toast or starts an ACTION_SEND intent aimed at the target package, or at
 * a fixed activity of it for WEIXIN. The WEIXIN and WEIBO shares first write the bitmap to
 * share.png in the cache folder, and a failed write turns them into text shares.
 */
package com.renrazo.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import com.renrazo.constant.Final;
import com.zdy.more.util.GetUri;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Shares an article (title, summary, link Final.SHARE_URL + id, snapshot) to QQ, Qzone, WeChat,
 * Moments and Weibo through share intents addressed to those apps. A register call looks up
 * whether the app is installed; a share to a missing app only says so.
 */
public class ToolShare
{
	private static final String QQ = "com.tencent.mobileqq";
	private static final String QZONE = "com.qzone";
	private static final String WEIXIN = "com.tencent.mm";
	private static final String WEIBO = "com.sina.weibo";
	private static ToolShare instance;
	/**
	 * Package name to installed flag; a package never registered has no entry, which share treats
	 * as not installed.
	 */
	private Map<String, Boolean> installed = new HashMap<String, Boolean>();

	public static ToolShare getInstense(Context context)
	{
		if (instance == null)
		{
			instance = new ToolShare();
		}
		return instance;
	}

	/**
	 * One call covers both QQ and QZONE, so shareToQQZone needs registerQQ first.
	 */
	public void registerQQ(Context context)
	{
		installed.put(QQ, GetUri.isAvilible(context, QQ));
		installed.put(QZONE, GetUri.isAvilible(context, QZONE));
	}

	public void registerWeixin(Context context)
	{
		installed.put(WEIXIN, GetUri.isAvilible(context, WEIXIN));
	}

	public void shareToQQ(Activity activity, int id, String title, String summary,
			String imagePath)
	{
		share(activity, QQ, null, "QQ", id, title, summary, imagePath);
	}

	public void shareToQQZone(Activity activity, int id, String title, String summary,
			String imagePath)
	{
		share(activity, QZONE, null, "QQ空间", id, title, summary, imagePath);
	}

	public void shareToWeixin(Context context, Bitmap bitmap, int id, String title,
			String summary)
	{
		// Both WEIXIN shares use the same package and differ only in the target activity class.
		share(context, WEIXIN, "com.tencent.mm.ui.tools.ShareImgUI", "微信", id, title,
				summary, cacheBitmapToDisk(context, bitmap));
	}

	public void shareToWeixinZone(Context context, Bitmap bitmap, int id, String title,
			String summary)
	{
		share(context, WEIXIN, "com.tencent.mm.ui.tools.ShareToTimeLineUI", "微信", id,
				title, summary, cacheBitmapToDisk(context, bitmap));
	}

	/**
	 * Weibo has no separate register step: the lookup and the share happen here.
	 */
	public void registerWeiboAuth(Activity activity, Bitmap bitmap, String title,
			String summary, int id)
	{
		installed.put(WEIBO, GetUri.isAvilible(activity, WEIBO));
		share(activity, WEIBO, null, "微博", id, title, summary,
				cacheBitmapToDisk(activity, bitmap));
	}

	private void share(Context context, String pkg, String cls, String appName, int id,
			String title, String summary, String imagePath)
	{
		// Boolean.TRUE.equals treats a missing entry like false, without unboxing a null.
		if (!Boolean.TRUE.equals(installed.get(pkg)))
		{
			Toast.makeText(context, "请先安装" + appName, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Without a class the system picks the matching activity inside the package; with one,
		// that exact activity starts.
		if (cls == null)
		{
			intent.setPackage(pkg);
		} else
		{
			intent.setComponent(new ComponentName(pkg, cls));
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// Example: title "A", summary "B" and id 7 give three lines, A, B and Final.SHARE_URL
		// followed by 7.
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + summary + "\n" + Final.SHARE_URL + id);
		if (imagePath == null)
		{
			intent.setType("text/plain");
		} else
		{
			intent.setType("image/png");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		}
		// Needed because the WEIXIN shares get a plain Context, which may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Saves the snapshot as share.png in the cache folder and returns its path, or null.
	 */
	public String cacheBitmapToDisk(Context context, Bitmap bitmap)
	{
		// Every call writes the same file, so a new snapshot replaces the last; a null bitmap or a
		// failed write is caught and gives null.
		try
		{
			File file = shareFile(context);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public void deleteBitmap(Context context)
	{
		shareFile(context).delete();
	}

	private File shareFile(Context context)
	{
		return new File(context.getCacheDir(), "share.png");
	}
}
