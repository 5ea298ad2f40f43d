package com.ralvodor.util;

/** Times of the app. */
public class TimeUtils {

	/** The current time in milliseconds. */
	public static long getTimestamp() {
		return System.currentTimeMillis();
	}
}
