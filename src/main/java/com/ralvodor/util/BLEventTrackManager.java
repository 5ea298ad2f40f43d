package com.ralvodor.util;

import android.util.Log;

/**
 * Records ad events (shown / clicked) for the statistics: each event is written to the log with
 * its ad, position and source.
 */
public class BLEventTrackManager {

	private static final String TAG = "BLEventTrack";

	/** An ad of the server (by id) was shown (click false) or clicked (click true). */
	public static void trackAd(boolean click, int adId) {
		Log.i(TAG, (click ? "ad click" : "ad show") + " id=" + adId);
	}

	/** An ad at a position from a source (1 own, 6 partner…) was shown or clicked. */
	public static void trackAd(boolean click, int position, int source) {
		Log.i(TAG, (click ? "ad click" : "ad show") + " position=" + position + " source=" + source);
	}

	public static void trackAdEvent(boolean click, int position, int source) {
		trackAd(click, position, source);
	}

	/** These ads (comma-separated ids) were shown. */
	public static void trackAdShow(String adIds) {
		Log.i(TAG, "ads show ids=" + adIds);
	}
}
