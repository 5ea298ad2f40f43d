package com.ralvodor.util;

import android.content.Context;

/** Keeps the application context for code that runs before or outside any screen. */
public class AppInitHelper {

	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static Context getContext() {
		return sContext;
	}
}
