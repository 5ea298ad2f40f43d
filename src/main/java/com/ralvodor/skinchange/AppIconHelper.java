package com.ralvodor.skinchange;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.ralvodor.teacher.R;

/**
 * A kindergarten's own launcher icon: the icon resource ic_launcher_LEAGUE (ic_launcher_round_LEAGUE
 * for the round one) and the manifest's activity-alias .icon.KID that shows it. The alias chosen is
 * kept where AppIconSwitcher reads it.
 */
public class AppIconHelper {

	private static final String PREFS = "app_icon";
	private static final String KEY_ALIAS = "custom_alias";

	/** The icon resource of the league, or null when the app holds none. */
	public static Integer getIconRes(boolean round, String leagueId) {
		String name = (round ? "ic_launcher_round_" : "ic_launcher_") + leagueId;
		try {
			return R.mipmap.class.getField(name).getInt(null);
		} catch (Exception e) {
			return null;
		}
	}

	/** Turns on the launcher alias of the kindergarten, and off the one turned on before. */
	public static void changeIcon(Context context, String kid) {
		String alias = context.getPackageName() + ".icon." + kid;
		PackageManager pm = context.getPackageManager();
		try {
			pm.getActivityInfo(new ComponentName(context, alias), PackageManager.MATCH_DISABLED_COMPONENTS);
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		AppIconSwitcher.switchToDefaultIcon(context);
		pm.setComponentEnabledSetting(new ComponentName(context, alias),
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_ALIAS, alias).apply();
	}
}
