package com.renrazo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Network state and plain GET requests. Requests block, so they run on worker threads.
 */
public class Network
{
	public static boolean netIsAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Returns the body of a 200 answer as UTF-8 text, or null on any failure. Chinese query values
	 * such as "label=阅读" are sent percent-encoded; text that is already encoded stays as it is.
	 */
	public static String getContentFromUrl(String url)
	{
		HttpURLConnection conn = null;
		try
		{
			conn = (HttpURLConnection) new URL(encode(url)).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		} finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}

	private static String encode(String url) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray())
		{
			sb.append(c > 127 || c == ' ' ? URLEncoder.encode(String.valueOf(c), "UTF-8")
					.replace("+", "%20") : String.valueOf(c));
		}
		return sb.toString();
	}
}
