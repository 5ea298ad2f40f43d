package com.ralvodor.ovkeepalive;

import android.content.Context;

/** Keeps the application context that the chat connection runs in, once, for the life of the process. */
public class KeepAliveManager {

	private static Context appContext;

	public static synchronized void init(Context context) {
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
	}

	public static Context getContext() {
		return appContext;
	}
}
