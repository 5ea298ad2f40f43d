package com.ralvodor.performance.monitor;

import android.os.SystemClock;
import android.util.Log;

/** Measures the app's start: start() marks the beginning; in debug mode the times are logged. */
public class PerformanceMonitor {

	private static boolean sDebug;
	private static long sStartTime;

	public static void setDebug(boolean debug) {
		sDebug = debug;
	}

	public static void start() {
		sStartTime = SystemClock.elapsedRealtime();
		if (sDebug) {
			Log.d("PerformanceMonitor", "start");
		}
	}

	/** Milliseconds since start(), 0 before it. */
	public static long elapsed() {
		return sStartTime == 0 ? 0 : SystemClock.elapsedRealtime() - sStartTime;
	}
}
