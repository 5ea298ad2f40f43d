package com.ralvodor.util;

import app.data.prefs.SharedPrefs;

/**
 * Notices of new timeline posts kept in the preferences under a key (e.g. a class's timeline); a
 * stored notice is what lights the timelines entry's counter.
 */
public class TimelineNoticeStore {

	private static final String PREFIX = "TimelineNoticeStore.";

	/** The notice stored under the key, or null when there is none. */
	public static String find(String key) {
		return SharedPrefs.getString(PREFIX + key, null);
	}
}
