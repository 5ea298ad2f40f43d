package easemob.ext.settings;

import android.content.Context;
import android.content.SharedPreferences;

/** How new chat messages are announced (notification, sound, vibration, speaker), kept in SharedPreferences. */
public class NotificationOptions {

	private static NotificationOptions instance;

	private final SharedPreferences prefs;

	private NotificationOptions(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences("notification_options", Context.MODE_PRIVATE);
	}

	public static synchronized NotificationOptions getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationOptions(context);
		}
		return instance;
	}

	public boolean isNotificationEnabled() {
		return prefs.getBoolean("notification", true);
	}

	public boolean isNoticeBySound() {
		return prefs.getBoolean("sound", true);
	}

	public boolean isNoticedByVibrate() {
		return prefs.getBoolean("vibrate", true);
	}

	public boolean isUseSpeaker() {
		return prefs.getBoolean("speaker", true);
	}
}
