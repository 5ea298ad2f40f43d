package com.ralvodor.util;

import android.content.Context;

/**
 * The app's storage handle that HttpManager keeps: one instance for the process, bound to the
 * application context.
 */
public class Storage {

	private static Storage instance;

	private final Context context;

	private Storage(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized Storage getInstance(Context context) {
		if (instance == null) {
			instance = new Storage(context);
		}
		return instance;
	}
}
