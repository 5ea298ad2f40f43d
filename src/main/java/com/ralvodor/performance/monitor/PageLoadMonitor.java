package com.ralvodor.performance.monitor;

import android.os.SystemClock;
import android.util.Log;

/** Notes when a web page tells the app it has become visible (the page's load time reaches the log). */
public class PageLoadMonitor {

	private static final String TAG = "PageLoadMonitor";

	public static void onPageVisible() {
		Log.i(TAG, "page visible at " + SystemClock.uptimeMillis() + " ms");
	}
}
