package com.ralvodor.util;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the app's background tasks one after another and knows the screen they may report to. */
public class BackgroundTaskManager {

	private static BackgroundTaskManager sInstance;

	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private WeakReference<Activity> activity = new WeakReference<Activity>(null);
	private boolean showProgress;

	public static synchronized BackgroundTaskManager getInstance() {
		if (sInstance == null) {
			sInstance = new BackgroundTaskManager();
		}
		return sInstance;
	}

	/** The screen now in front; showProgress tells tasks whether they may show progress on it. */
	public synchronized void attach(Activity activity, boolean showProgress) {
		this.activity = new WeakReference<Activity>(activity);
		this.showProgress = showProgress;
	}

	public synchronized void detach() {
		activity = new WeakReference<Activity>(null);
		showProgress = false;
	}

	public synchronized Activity getActivity() {
		return activity.get();
	}

	public synchronized boolean canShowProgress() {
		return showProgress && activity.get() != null;
	}

	public void execute(Runnable task) {
		executor.execute(task);
	}
}
