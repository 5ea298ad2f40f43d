package com.ralvodor.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/** Follows the screens of the app: which one is on top, and whether the app is in the foreground. */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

	private static final String TAG = "ActivityLifecycle";
	private static int sStarted;
	private static String sTopActivity;

	public static boolean isForeground() {
		return sStarted > 0;
	}

	public static String getTopActivity() {
		return sTopActivity;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		Log.d(TAG, "created " + activity.getClass().getSimpleName());
	}

	@Override
	public void onActivityStarted(Activity activity) {
		sStarted++;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		sTopActivity = activity.getClass().getName();
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		sStarted = Math.max(0, sStarted - 1);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		Log.d(TAG, "destroyed " + activity.getClass().getSimpleName());
	}
}
