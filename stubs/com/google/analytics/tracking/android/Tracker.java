/*
 * Stand-in for Google Analytics v3 (Tracker): sends nothing, logs each hit.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> hit) {
		Log.d("GAStandIn", trackingId + " " + hit);
	}
}
