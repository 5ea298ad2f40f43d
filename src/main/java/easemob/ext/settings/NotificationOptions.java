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

	/** Push notices of new messages (class and community). */
	public boolean isNewMessageNotifyEnabled() {
		return prefs.getBoolean("new_message_notify", true);
	}

	/** Push notices of public notices. */
	public boolean isNoticeNotifyEnabled() {
		return prefs.getBoolean("notice_notify", true);
	}

	/** Push notices of chat messages. */
	public boolean isChatNotifyEnabled() {
		return prefs.getBoolean("chat_notify", true);
	}
	/** New-message notices of the class circle (settings switch). */
	public boolean isClassNoticeEnabled() {
		return prefs.getBoolean("class_notice", true);
	}

	public void setClassNoticeEnabled(boolean enabled) {
		prefs.edit().putBoolean("class_notice", enabled).apply();
	}

	/** New-message notices of chats (settings switch). */
	public boolean isChatNoticeEnabled() {
		return prefs.getBoolean("chat_notify", true);
	}

	public void setChatNoticeEnabled(boolean enabled) {
		prefs.edit().putBoolean("chat_notify", enabled).apply();
	}

	/** New-message notices of the community (settings switch). */
	public boolean isCommunityNoticeEnabled() {
		return prefs.getBoolean("community_notice", true);
	}

	public void setCommunityNoticeEnabled(boolean enabled) {
		prefs.edit().putBoolean("community_notice", enabled).apply();
	}

	public boolean isClassNoticeOn() {
		return isClassNoticeEnabled();
	}

	public void setClassNoticeOn(boolean on) {
		setClassNoticeEnabled(on);
	}

	public boolean isChatNoticeOn() {
		return isChatNoticeEnabled();
	}

	public void setChatNoticeOn(boolean on) {
		setChatNoticeEnabled(on);
	}

	public boolean isSocialNoticeOn() {
		return isCommunityNoticeEnabled();
	}

	public void setSocialNoticeOn(boolean on) {
		setCommunityNoticeEnabled(on);
	}

	/** Class notices on or off, as the server's settings give them to the home screen. */
	public void enableClassPush(boolean enabled) {
		setClassNoticeEnabled(enabled);
	}

	/** Community (social) notices on or off. */
	public void enableSocialPush(boolean enabled) {
		setCommunityNoticeEnabled(enabled);
	}

	/** Chat notices on or off. */
	public void enableChatPush(boolean enabled) {
		setChatNoticeEnabled(enabled);
	}
}
