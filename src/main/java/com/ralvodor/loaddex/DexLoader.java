package com.ralvodor.loaddex;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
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

	public void installDex(Context context) {
		load(context);
	}

	/** True in the app's separate ":dex" process, which only loads the dex files. */
	public boolean isDexProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null || am.getRunningAppProcesses() == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == Process.myPid()) {
				return info.processName != null && info.processName.endsWith(":dex");
			}
		}
		return false;
	}
}
