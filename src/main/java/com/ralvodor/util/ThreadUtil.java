package com.ralvodor.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work on the UI thread (now or later) or on one background thread, one task after another. */
public class ThreadUtil {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor();

	public static void runOnUiThread(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			MAIN.post(runnable);
		}
	}

	public static void postDelayed(Runnable runnable, long delayMillis) {
		MAIN.postDelayed(runnable, delayMillis);
	}

	public static void execute(Runnable runnable) {
		BACKGROUND.execute(runnable);
	}
}
