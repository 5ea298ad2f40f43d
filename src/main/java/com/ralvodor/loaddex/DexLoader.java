package com.ralvodor.loaddex;

import android.content.Context;
import android.support.multidex.MultiDex;

/** Loads the app's secondary dex files on Android versions before 5.0 (MultiDex). */
public class DexLoader {

	private static DexLoader sInstance;
	private boolean installed;

	public static synchronized DexLoader getInstance() {
		if (sInstance == null) {
			sInstance = new DexLoader();
		}
		return sInstance;
	}

	public boolean isInstalled(Context context) {
		return installed;
	}

	public void load(Context context) {
		MultiDex.install(context);
		installed = true;
	}
}
