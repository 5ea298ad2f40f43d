package com.ralvodor.util;

/** Remembers which app package the push messages of this install are for. */
public class PushRegistrar {

	private static String sPackageName;

	public static void register(String packageName) {
		sPackageName = packageName;
	}

	public static String getPackageName() {
		return sPackageName;
	}
}
