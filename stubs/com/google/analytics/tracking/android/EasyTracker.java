// Stands in for Google Analytics v3's EasyTracker, which no package registry serves. It is an
// analytics service, not rebuilt: it sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}

	public void set(String name, String value) {
	}

	public void send(Map<String, String> hit) {
	}
}
