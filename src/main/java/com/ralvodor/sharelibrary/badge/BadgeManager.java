package com.ralvodor.sharelibrary.badge;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * The unread count on the launcher icon: kept here and sent to launchers that take the badge
 * broadcast.
 */
public class BadgeManager {

	private static BadgeManager sInstance;
	private int count;

	public static synchronized BadgeManager getInstance() {
		if (sInstance == null) {
			sInstance = new BadgeManager();
		}
		return sInstance;
	}

	public int getCount() {
		return count;
	}

	public void setCount(Context context, int count) {
		this.count = Math.max(0, count);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ComponentName launcher = launch == null ? null : launch.getComponent();
		if (launcher == null) {
			return;
		}
		Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		badge.putExtra("badge_count", this.count);
		badge.putExtra("badge_count_package_name", context.getPackageName());
		badge.putExtra("badge_count_class_name", launcher.getClassName());
		context.sendBroadcast(badge);
	}
}
