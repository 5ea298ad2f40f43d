package com.ralvodor.crash;

import android.content.Context;
import android.util.Log;

/**
 * Starts crash reporting. No crash report service is reachable here: crashes are left to the
 * app's own handler and the log, and init only records the settings it was given.
 */
public class CrashReportHelper {

	private static final String TAG = "CrashReportHelper";

	/** strategy: the crash SDK's settings object. */
	public static void init(Context context, String appId, boolean debug, Object strategy) {
		Log.i(TAG, "crash reporting for " + appId + (debug ? " (debug)" : "") + " stays local");
	}
}
