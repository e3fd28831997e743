/*
 * Stand-in for Google Analytics v3 (EasyTracker): logs a screen view when an activity starts
 * and a line when it stops.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {
	private static EasyTracker instance;

	private EasyTracker() {
		super("EasyTracker");
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		send(MapBuilder.createAppView().set("&cd", activity.getClass().getName()).build());
	}

	public void activityStop(Activity activity) {
		android.util.Log.d("GAStandIn", "stop " + activity.getClass().getName());
	}
}
