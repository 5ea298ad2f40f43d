package com.ralvodor.debug;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

/** In a debuggable build, shows the build's package and version (the debug entry of the login page). */
public class DebugMenuLauncher {

	public static void launch(Context context) {
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
			return;
		}
		String version = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName + " (" + info.versionCode + ")";
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		Toast.makeText(context, context.getPackageName() + " " + version, Toast.LENGTH_LONG).show();
	}
}
