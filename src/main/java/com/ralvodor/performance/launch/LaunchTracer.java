package com.ralvodor.performance.launch;

import android.os.SystemClock;
import android.util.Log;

import com.ralvodor.performance.monitor.PerformanceMonitor;

/** The home screen's launch time: from its start to its first focus, reported once to the log. */
public class LaunchTracer {

	private static long sStart;
	private static long sFocus;
	private static boolean sReported;

	public static void markStart() {
		if (sStart == 0) {
			sStart = SystemClock.elapsedRealtime();
		}
	}

	public static void markFocus() {
		if (sFocus == 0) {
			sFocus = SystemClock.elapsedRealtime();
		}
	}

	public static void report() {
		if (sReported || sStart == 0 || sFocus == 0) {
			return;
		}
		sReported = true;
		Log.i("LaunchTracer", "home shown in " + (sFocus - sStart) + " ms, app start " + PerformanceMonitor.elapsed()
				+ " ms ago");
	}
}
