package com.ralvodor.tracker.report;

import android.util.Log;

import java.util.Map;

/** Reports a timed event (e.g. a live stream error) with its parameters to the log. */
public class EventReporter {

	private static final String TAG = "EventReporter";
	private static EventReporter instance;

	public static synchronized EventReporter getInstance() {
		if (instance == null) {
			instance = new EventReporter();
		}
		return instance;
	}

	public void report(String event, long startMillis, long endMillis, Map<String, String> params) {
		Log.i(TAG, event + " [" + startMillis + ", " + endMillis + "] " + params);
	}
}
