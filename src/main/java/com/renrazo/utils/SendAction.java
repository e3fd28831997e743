/*
 * Each call starts its own thread that sends one form-encoded POST and ignores the answer;
 * message1 is message with a fixed category and empty label and detail.
 */
package com.renrazo.utils;

import android.content.Context;

import com.renrazo.constant.Final;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Reports usage events to the app's own server (Final.TPO_PHONE_NUM) in the background. A failed
 * report is dropped.
 */
public class SendAction
{
	public static void message1(Context context, String action)
	{
		message(context, "播放页面", action, "", "");
	}

	public static void message(final Context context, final String category,
			final String action, final String label, final String detail)
	{
		new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// Every value is URL-encoded as UTF-8 and null becomes empty, e.g. action "a
					// b" is sent as action=a+b.
					String body = "package=" + encode(context.getPackageName())
							+ "&category=" + encode(category) + "&action=" + encode(action)
							+ "&label=" + encode(label) + "&detail=" + encode(detail);
					HttpURLConnection conn = (HttpURLConnection) new URL(Final.TPO_PHONE_NUM)
							.openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					// Reading the response code completes the exchange; the code itself is not
					// checked.
					conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e)
				{
					// Any failure, including no network, only prints the stack trace.
					e.printStackTrace();
				}
			}
		}.start();
	}

	private static String encode(String value) throws Exception
	{
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
