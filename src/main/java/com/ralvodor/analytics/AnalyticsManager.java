package com.ralvodor.analytics;

import android.content.Context;
import android.util.Log;

/** App analytics: named events with a value, recorded to the log once set up. */
public class AnalyticsManager {

	private static final String TAG = "Analytics";
	private static AnalyticsManager sInstance;
	private Context context;

	public static synchronized AnalyticsManager getInstance() {
		if (sInstance == null) {
			sInstance = new AnalyticsManager();
		}
		return sInstance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public void report(String event, String value) {
		Log.i(TAG, event + ": " + value + (context == null ? " (before init)" : ""));
	}
}
