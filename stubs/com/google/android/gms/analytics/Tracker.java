// Stand-in for Google Analytics' Tracker: no network, each hit is written to android.util.Log under the tag "GAv4".
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> hit) {
		Log.i("GAv4", trackingId + " " + hit);
	}
}
