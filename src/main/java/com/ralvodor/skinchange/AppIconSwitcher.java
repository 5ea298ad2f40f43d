package com.ralvodor.skinchange;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Switches the launcher icon between the app's own icon and a kindergarten's icon. Each custom
 * icon is an activity-alias of the manifest; the chosen alias is stored in SharedPreferences.
 */
public class AppIconSwitcher {

	private static final String PREFS = "app_icon";
	private static final String KEY_ALIAS = "custom_alias";

	public static boolean isDefaultIcon(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ALIAS, null) == null;
	}

	public static void switchToDefaultIcon(Context context) {
		String alias = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ALIAS, null);
		if (alias != null) {
			try {
				context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, alias),
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
			} catch (IllegalArgumentException e) {
				// the alias is no longer in the manifest
			}
		}
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_ALIAS).apply();
	}
}
