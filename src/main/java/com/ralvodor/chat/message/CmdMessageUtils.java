package com.ralvodor.chat.message;

import android.text.TextUtils;

import com.easemob.chat.EMMessage;

/**
 * Reads the command (CMD) messages the chat server sends: the command travels in the message's
 * "action" attribute, its values in further attributes.
 */
public class CmdMessageUtils {

	public static final String KEY_ACTION = "action";
	public static final String ACTION_REFRESH = "refresh";
	public static final String ACTION_FRIEND_DELETED = "friend_deleted";
	public static final String ACTION_FRIEND_APPLY = "friend_apply";
	public static final String ACTION_LOCAL_MESSAGE = "local_message";
	public static final String ACTION_NOTIFY_ACK = "notify_ack";

	public static String getAction(EMMessage message) {
		return message == null ? null : message.getStringAttribute(KEY_ACTION, null);
	}

	/** The server asks the client to reload its data. */
	public static boolean isRefreshCommand(EMMessage message) {
		return TextUtils.equals(ACTION_REFRESH, getAction(message));
	}

	public static boolean isFriendDeleted(EMMessage message) {
		return TextUtils.equals(ACTION_FRIEND_DELETED, getAction(message));
	}

	public static boolean isFriendApply(EMMessage message) {
		return TextUtils.equals(ACTION_FRIEND_APPLY, getAction(message));
	}

	/** A command that is turned into a message kept on this device (see MessageUtils.handleLocally). */
	public static boolean needsLocalHandling(EMMessage message) {
		return TextUtils.equals(ACTION_LOCAL_MESSAGE, getAction(message));
	}

	/** Another device of this user has read a notification. */
	public static boolean isNotifyAck(EMMessage message) {
		return TextUtils.equals(ACTION_NOTIFY_ACK, getAction(message));
	}

	/** The attribute as a number; 0 when it is missing or no number. */
	public static int getIntAttribute(EMMessage message, String key) {
		String value = message == null ? null : message.getStringAttribute(key, null);
		if (TextUtils.isEmpty(value)) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
