package com.ralvodor.util;

/** Loads the classes the first screens need on a background thread, so they start faster. */
public class PreloadUtil {

	private static final String[] CLASSES = {
			"com.google.gson.Gson",
			"okhttp3.OkHttpClient",
			"rx.Observable"
	};
	private static boolean sDone;

	public static synchronized void preload() {
		if (sDone) {
			return;
		}
		sDone = true;
		new Thread("preload") {
			@Override
			public void run() {
				for (String name : CLASSES) {
					try {
						Class.forName(name);
					} catch (ClassNotFoundException ignored) {
					}
				}
			}
		}.start();
	}
}
