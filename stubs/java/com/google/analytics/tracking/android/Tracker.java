package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Stand-in for Google Analytics v2's Tracker: logs each hit instead of sending it.
 */
public class Tracker {
	private static final String TAG = "analytics";

	public void trackView(String screen) {
		Log.i(TAG, "view: " + screen);
	}

	public void trackEvent(String category, String action, String label, Long value) {
		Log.i(TAG, "event: " + category + "/" + action + "/" + label + "/" + value);
	}
}
