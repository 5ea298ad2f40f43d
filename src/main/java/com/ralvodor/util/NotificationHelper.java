package com.ralvodor.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/** Shows and removes the app's system notifications (by id); a tap opens the given intent. */
public class NotificationHelper {

	/** The notification of the publish queue. */
	public static final int PUBLISH_ID = 1001;
	private static final String CHANNEL_ID = "app_notices";

	private static NotificationHelper sInstance;
	private final Context context;
	private final NotificationManager manager;

	public static synchronized NotificationHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new NotificationHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	private NotificationHelper(Context context) {
		this.context = context;
		this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			CharSequence name = context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name,
					NotificationManager.IMPORTANCE_DEFAULT));
		}
	}

	public void show(int id, String title, String text, Intent intent) {
		show(id, title, text, null, intent);
	}

	/** With a picture, the notification shows it large when expanded. */
	public void show(int id, String title, String text, Bitmap picture, Intent intent) {
		NotificationCompat.Builder builder = builder(id, title, text, intent);
		if (picture != null) {
			builder.setLargeIcon(picture)
					.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(text));
		}
		notify(id, builder);
	}

	/** A notification with text only. */
	public void showSimple(int id, String title, String text, Intent intent) {
		notify(id, builder(id, title, text, intent));
	}

	public void cancel(int id) {
		if (manager != null) {
			manager.cancel(id);
		}
	}

	private NotificationCompat.Builder builder(int id, String title, String text, Intent intent) {
		ApplicationInfo info = context.getApplicationInfo();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(info.icon != 0 ? info.icon : android.R.drawable.stat_notify_more)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return builder;
	}

	private void notify(int id, NotificationCompat.Builder builder) {
		if (manager != null) {
			manager.notify(id, builder.build());
		}
	}
}
