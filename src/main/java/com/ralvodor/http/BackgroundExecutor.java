package com.ralvodor.http;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread and logs upload failures.
 */
public class BackgroundExecutor {
	private static final String TAG = "BackgroundExecutor";
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		executor.execute(runnable);
	}

	public static void reportThrowable(Throwable e) {
		Log.e(TAG, "background task failed", e);
	}

	public static void reportUploadError(int code, String message, String detail, int action, String url) {
		Log.e(TAG, "upload failed: code=" + code + ", message=" + message + ", detail=" + detail
				+ ", action=" + action + ", url=" + url);
	}
}
