package com.ralvodor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Dates and times as the screens show them. */
public class DateUtils2 {

	/** Hours and minutes, as a time of day is set and shown ("08:30"). */
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

	private static String pattern(String p, Date date) {
		return new SimpleDateFormat(p, Locale.getDefault()).format(date);
	}

	/** "2024-05-01" */
	public static String formatDate(Date date) {
		return pattern("yyyy-MM-dd", date);
	}

	public static String formatDate(long millis) {
		return formatDate(new Date(millis));
	}

	/** "2024-05-01 08:30" */
	public static String formatTime(Date date) {
		return pattern("yyyy-MM-dd HH:mm", date);
	}

	public static String formatTime(long millis) {
		return formatTime(new Date(millis));
	}

	/** "2024-05-01 08:30:15" */
	public static String format(Date date) {
		return pattern("yyyy-MM-dd HH:mm:ss", date);
	}

	public static String format(long millis) {
		return format(new Date(millis));
	}

	/** The time between two moments in milliseconds, as "mm:ss" (or "h:mm:ss"). */
	public static String duration(long end, long start) {
		long total = Math.max(0, end - start) / 1000;
		long h = total / 3600;
		long m = (total % 3600) / 60;
		long s = total % 60;
		return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s) : String.format(Locale.US, "%02d:%02d", m, s);
	}
}
