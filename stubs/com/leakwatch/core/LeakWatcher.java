// Stand-in for the leak watcher library (com.leakwatch.core, LeakCanary-like), which no registry serves: a plain no-op that lets startup run.
package com.leakwatch.core;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class LeakWatcher {

	private static final String TAG = "LeakWatcher";

	/** The stand-in runs no analyzer process, so no process of the app is one. */
	public static boolean isInAnalyzerProcess(Context context) {
		return false;
	}

	public static void install(Application application) {
		Log.d(TAG, "install");
	}
}
