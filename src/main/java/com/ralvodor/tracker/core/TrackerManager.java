package com.ralvodor.tracker.core;

import android.content.Context;
import android.util.Log;

/**
 * The usage tracker's switch and start. While enabled and tracking, init records the
 * application it runs in.
 */
public class TrackerManager {

	private static final String TAG = "TrackerManager";
	private static TrackerManager instance;

	public static boolean enabled = true;
	public static boolean trackingEnabled = true;

	private Context appContext;

	public static synchronized TrackerManager getInstance() {
		if (instance == null) {
			instance = new TrackerManager();
		}
		return instance;
	}

	public void init(Context context) {
		if (!enabled || !trackingEnabled) {
			return;
		}
		appContext = context.getApplicationContext();
		Log.i(TAG, "tracking " + appContext.getPackageName());
	}
}
