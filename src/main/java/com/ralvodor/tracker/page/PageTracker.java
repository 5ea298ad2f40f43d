package com.ralvodor.tracker.page;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/** Records how long each page is shown: onPageStart/onPageEnd by page name, logged through Log. */
public class PageTracker {

	private static final String TAG = "PageTracker";
	private static PageTracker sInstance;

	private final Map<String, Long> startTimes = new HashMap<String, Long>();

	public static synchronized PageTracker getInstance() {
		if (sInstance == null) {
			sInstance = new PageTracker();
		}
		return sInstance;
	}

	public synchronized void onPageStart(String pageName) {
		startTimes.put(pageName, SystemClock.elapsedRealtime());
		Log.i(TAG, "page start: " + pageName);
	}

	/** Ends the page; returns how long it was shown in milliseconds (0 if it was not started). */
	public synchronized long onPageEnd(String pageName) {
		Long start = startTimes.remove(pageName);
		long duration = start == null ? 0 : SystemClock.elapsedRealtime() - start;
		Log.i(TAG, "page end: " + pageName + " after " + duration + " ms");
		return duration;
	}
}
