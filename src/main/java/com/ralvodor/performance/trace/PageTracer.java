package com.ralvodor.performance.trace;

import android.os.SystemClock;

/** Marks when a page started loading, to measure how long it takes. */
public class PageTracer {

	private static long sStart;

	public static void start() {
		sStart = SystemClock.elapsedRealtime();
	}

	/** Milliseconds since start(). */
	public static long elapsed() {
		return sStart == 0 ? 0 : SystemClock.elapsedRealtime() - sStart;
	}
}
