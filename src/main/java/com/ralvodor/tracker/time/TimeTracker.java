package com.ralvodor.tracker.time;

/** The clock the tracker stamps its records with (milliseconds since 1970). */
public class TimeTracker {

	public static long now() {
		return System.currentTimeMillis();
	}

	public static long currentTime() {
		return now();
	}

	public static long getTime() {
		return now();
	}
}
