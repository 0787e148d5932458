/*
 * Keeps one Google Analytics tracker, built from the ga_tracking_id string, and sends event hits
 * through it.
 */
package com.dorvaro.talkingtaylorturkeyfree;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsManager {

	private static Tracker tracker;

	public static void initialize(Activity activity) {
		tracker = GoogleAnalytics.getInstance(activity).newTracker(activity.getString(R.string.ga_tracking_id));
	}

	public static void sendEvent(String category, String action, String label) {
		// Before initialize runs the tracker is null, so events sent then are dropped instead of
		// failing.
		if (tracker != null) {
			tracker.send(new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.setLabel(label)
					.build());
		}
	}
}
