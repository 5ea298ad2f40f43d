package com.ralvodor.chat;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.easemob.chat.EMMessage;

/** Shows a system notification for a chat message that arrives outside the open chat. */
public class ChatMessageListener implements ChatManager.OnMessageListener {

	private static final String CHANNEL_ID = "chat_messages";
	private static final int NOTIFICATION_ID = 0x4348;

	private final Context context;

	public ChatMessageListener(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void onNewMessage(EMMessage message) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		ApplicationInfo info = context.getApplicationInfo();
		CharSequence appName = context.getPackageManager().getApplicationLabel(info);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
					NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(info.icon != 0 ? info.icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(appName)
				.setContentText(message.getFrom())
				.setAutoCancel(true);
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		manager.notify(NOTIFICATION_ID, builder.build());
	}
}
