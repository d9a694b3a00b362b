/*
 * activityStart only hands Tracker a view hit named by the activity's simple class name.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Stand-in for Google Analytics v2's EasyTracker (no registry serves that library): the analytics
 * service is not rebuilt, each hit is only logged by Tracker.
 */
public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();
	private static final Tracker tracker = new Tracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public static Tracker getTracker() {
		return tracker;
	}

	public void activityStart(Activity activity) {
		tracker.trackView(activity.getClass().getSimpleName());
	}
}
