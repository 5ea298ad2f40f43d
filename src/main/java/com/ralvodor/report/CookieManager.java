package com.ralvodor.report;

import android.content.Context;
import android.util.Log;

/**
 * The app's error report: an exception (with the app's error code) or a message is written to
 * the log under the tag "report".
 */
public class CookieManager {

	private static final String TAG = "report";

	public static void report(Context context, int code, Throwable e) {
		Log.e(TAG, "error " + code, e);
	}

	public static void report(Throwable e) {
		Log.e(TAG, "error", e);
	}

	public static void reportException(Throwable e) {
		report(e);
	}

	public static void error(String tag, String message) {
		Log.e(TAG, tag + ": " + message);
	}

	public static void write(String tag, String message) {
		Log.w(TAG, tag + ": " + message);
	}
}
