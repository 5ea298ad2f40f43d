package com.ralvodor.sharelibrary.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

/** Whether the app may show notifications, and a dialog that leads the user to turn them on. */
public class NotificationPermission {

	private static Context sContext;

	static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	public static boolean isEnabled() {
		return sContext == null || NotificationManagerCompat.from(sContext).areNotificationsEnabled();
	}

	/** Explains why notifications are needed; "OK" opens the app's notification settings. */
	public static void showGuideDialog(final Activity activity, String title, String content) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		init(activity);
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(content)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
									.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
						} else {
							intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
									Uri.fromParts("package", activity.getPackageName(), null));
						}
						try {
							activity.startActivity(intent);
						} catch (RuntimeException e) {
							// no settings screen on this device
						}
					}
				})
				.show();
	}
}
