package com.ralvodor.chat.message;

import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

/** Reads and keeps the chat messages that carry app events rather than plain chat. */
public class MessageUtils {

	public static final String KEY_TYPE = "type";
	public static final String TYPE_FRIEND_APPLY_SUCCESS = "friend_apply_success";
	public static final String KEY_CONTENT = "content";

	/** A message telling that a friend request was accepted. */
	public static boolean isFriendApplySuccess(EMMessage message) {
		return message != null
				&& TextUtils.equals(TYPE_FRIEND_APPLY_SUCCESS, message.getStringAttribute(KEY_TYPE, null));
	}

	/**
	 * Turns a command message into a text message in the sender's chat on this device: its text is
	 * the command's "content" attribute. Commands without content are dropped.
	 */
	public static void handleLocally(EMMessage cmdMessage) {
		if (cmdMessage == null) {
			return;
		}
		String content = cmdMessage.getStringAttribute(KEY_CONTENT, null);
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(cmdMessage.getFrom())) {
			return;
		}
		EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		message.setFrom(cmdMessage.getFrom());
		message.addBody(new TextMessageBody(content));
		EMConversation conversation = EMChatManager.getInstance().getConversation(cmdMessage.getFrom());
		if (conversation != null) {
			conversation.addMessage(message);
		}
	}
}
