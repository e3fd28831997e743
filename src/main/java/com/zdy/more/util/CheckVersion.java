/*
 * Checks a version endpoint in the background and reports on the main thread. updateVersion reads
 * version_code, version_name, url and description from the JSON on a worker thread, stores the
 * last three in fields and posts a code to the handler. Code 1 opens a dialog whose update button
 * opens the stored url.
 */
package com.zdy.more.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.renrazo.constant.Final;
import com.renrazo.utils.Network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查新版本。context must be an Activity, since the update dialog is shown on it.
 */
public class CheckVersion {

	private Context context;
	/**
	 * Written on the worker thread before message 1 is sent, and read by showUpdateDialog when
	 * that message is handled.
	 */
	private String versionName;
	private String url;
	private String description;

	/**
	 * On the main looper. Codes: 1 new version, 0 already latest, -1 request or parse failed.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showUpdateDialog();
				break;
			case 0:
				Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(context, "检查更新失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public CheckVersion(Context context) {
		this.context = context;
	}

	/**
	 * type 0 means the user asked, so "already latest" is shown too; other types stay quiet then.
	 */
	public void updateVersion(final int type) {
		if (!Network.netIsAvailable(context)) {
			// Failure is reported for every type; only the already-latest toast depends on type 0.
			handler.sendEmptyMessage(-1);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				super.run();
				String result = Network.getContentFromUrl(Final.VERSION);
				if (result == null) {
					handler.sendEmptyMessage(-1);
					return;
				}
				try {
					JSONObject jo = new JSONObject(result);
					// A missing or non-numeric field throws JSONException, which is reported as
					// -1.
					int versionCode = jo.getInt("version_code");
					versionName = jo.getString("version_name");
					url = jo.getString("url");
					description = jo.getString("description");
					if (isNewer(versionCode)) {
						handler.sendEmptyMessage(1);
					} else if (type == 0) {
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(-1);
				}
			};
		}.start();
	}

	/**
	 * True when the server's version_code is greater than the installed versionCode.
	 */
	private boolean isNewer(int serverCode) {
		// Example: server 12 and installed 11 give true; equal codes give false.
		return serverCode > getLocalVersionCode();
	}

	private int getLocalVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// With 0 here, any positive server code counts as newer.
			return 0;
		}
	}

	private void showUpdateDialog() {
		new AlertDialog.Builder(context)
				.setTitle("发现新版本" + versionName)
				.setMessage(description)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}
}
