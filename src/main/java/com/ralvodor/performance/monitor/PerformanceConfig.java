package com.ralvodor.performance.monitor;

/** Whether the performance tools log what they measure. */
public class PerformanceConfig {

	private static boolean sDebug;

	public static void setDebug(boolean debug) {
		sDebug = debug;
		PerformanceMonitor.setDebug(debug);
	}

	public static boolean isDebug() {
		return sDebug;
	}
}
