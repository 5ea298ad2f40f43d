package com.ralvodor.util;

import android.content.Context;
import android.util.Log;

/**
 * Usage statistics: events (with optional attributes), event durations and page visits.
 * No statistics service is reachable here, so each record goes to the log under the tag
 * "UmengUtils".
 */
public class UmengUtils {

	private static final String TAG = "UmengUtils";

	private static void record(String what, String id, Object attributes) {
		Log.i(TAG, attributes == null ? what + " " + id : what + " " + id + " " + attributes);
	}

	public static void onEvent(Context context, String eventId) {
		record("event", eventId, null);
	}

	/** attributes: a map, a JSON object or a label. */
	public static void onEvent(Context context, String eventId, Object attributes) {
		record("event", eventId, attributes);
	}

	public static void onEvent(Context context, int eventIdRes) {
		record("event", context.getString(eventIdRes), null);
	}

	public static void onEvent(Context context, int eventIdRes, Object attributes) {
		record("event", context.getString(eventIdRes), attributes);
	}

	public static void onEventCount(Context context, String eventId) {
		record("count", eventId, null);
	}

	public static void onEventKey(Context context, String eventId) {
		record("event", eventId, null);
	}

	public static void onEventWithParams(Context context, String eventId, Object params) {
		record("event", eventId, params);
	}

	public static void recordEvent(Context context, String eventId) {
		record("event", eventId, null);
	}

	public static void logEvent(Context context, String eventId) {
		record("event", eventId, null);
	}

	public static void trackEvent(Context context, String eventId) {
		record("event", eventId, null);
	}

	public static void trackEvent(Context context, int eventIdRes) {
		record("event", context.getString(eventIdRes), null);
	}

	public static void trackEvent(Context context, int eventIdRes, Object attributes) {
		record("event", context.getString(eventIdRes), attributes);
	}

	public static void track(Context context, int eventIdRes) {
		record("event", context.getString(eventIdRes), null);
	}

	public static void track(Context context, int eventIdRes, Object attributes) {
		record("event", context.getString(eventIdRes), attributes);
	}

	public static void trackClick(Context context, String eventId) {
		record("click", eventId, null);
	}

	public static void onEventDuration(String eventId, long start, long end) {
		record("duration " + (end - start) + "ms", eventId, null);
	}

	public static void onEventDuration(String eventId, long start, long end, Object attributes) {
		record("duration " + (end - start) + "ms", eventId, attributes);
	}

	public static void trackDuration(String eventId, long start, long end) {
		onEventDuration(eventId, start, end);
	}

	public static void trackDurationWithParams(String eventId, long start, long end, Object attributes) {
		onEventDuration(eventId, start, end, attributes);
	}

	public static void onPageStart(String page) {
		record("page start", page, null);
	}

	public static void onPageEnd(String page) {
		record("page end", page, null);
	}

	public static void onPageResume(Context context, String page) {
		record("page resume", page, null);
	}

	public static void onPagePause(Context context, String page) {
		record("page pause", page, null);
	}

	public static void onResume(Context context, String page) {
		record("resume", page == null ? context.getClass().getSimpleName() : page, null);
	}
}
