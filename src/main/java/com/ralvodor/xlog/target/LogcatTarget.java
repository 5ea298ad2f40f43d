package com.ralvodor.xlog.target;

import android.util.Log;

/** Writes log messages to logcat. */
public class LogcatTarget implements LogTarget {

	@Override
	public void log(int level, String tag, String message) {
		Log.println(Math.max(Log.VERBOSE, Math.min(Log.ASSERT, level)), tag, message);
	}
}
