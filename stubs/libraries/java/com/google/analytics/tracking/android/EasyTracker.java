// Stand-in for the Google Analytics v3 EasyTracker: sends nothing, logs each hit and activity
// start/stop under the tag "EasyTracker".
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class EasyTracker {
	private static EasyTracker instance;

	private String tag = "EasyTracker";
	private final Map<String, String> fields = new TreeMap<String, String>();

	public static EasyTracker getInstance(Context context) {
		// The context is ignored, so no tracking settings are read from resources.
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.d(tag, "activityStart " + activity.getClass().getName());
	}

	public void activityStop(Activity activity) {
		Log.d(tag, "activityStop " + activity.getClass().getName());
	}

	/** Keeps a field that goes with every later hit. */
	public void set(String key, String value) {
		fields.put(key, value);
	}

	/** Logs the hit: the set fields overlaid with params. */
	public void send(Map<String, String> params) {
		Map<String, String> hit = new TreeMap<String, String>(fields);
		hit.putAll(params);
		// Only logs; nothing is sent to Google Analytics.
		Log.d(tag, "send " + hit);
	}
}
