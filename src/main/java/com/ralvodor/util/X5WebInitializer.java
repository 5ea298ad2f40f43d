package com.ralvodor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.smtt.sdk.WebView;

/**
 * Warms up the web view engine once, on the UI thread, so that the first web page opens without
 * the engine's start-up delay.
 */
public class X5WebInitializer {

	private static boolean sStarted;
	private static volatile boolean sReady;

	/** True once the engine has started. */
	public static boolean isX5Inited() {
		return sReady;
	}

	public static synchronized void initX5(final Context context) {
		if (sStarted) {
			return;
		}
		sStarted = true;
		final Context app = context.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					new WebView(app).destroy();
					sReady = true;
				} catch (RuntimeException e) {
					Log.w("X5WebInitializer", "web view engine not started", e);
				}
			}
		});
	}
}
