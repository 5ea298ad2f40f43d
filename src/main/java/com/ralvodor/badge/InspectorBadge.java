package com.ralvodor.badge;

import android.view.View;

import app.data.prefs.SharedPrefs;

/**
 * The badge of the information monitoring entry: shown while the monitoring count under its key is
 * newer than the count last opened; opening the entry marks that count read.
 */
public class InspectorBadge {

	private static final String READ_PREFIX = "InspectorBadge.read.";

	public static void update(View badge, String key, int value) {
		badge.setVisibility(value > SharedPrefs.getInt(READ_PREFIX + key, 0) ? View.VISIBLE : View.GONE);
	}

	public static void markRead(String key, int value) {
		SharedPrefs.putInt(READ_PREFIX + key, value);
	}
}
