package com.ralvodor.module.chatting.chat;

import android.app.Activity;
import android.content.DialogInterface;

import com.easemob.chat.EMChatManager;

/** When the "group dissolved" notice closes: the chat's history goes and its screen closes. */
public class ChatDestroyListener extends ChatKickoutListener {

	public ChatDestroyListener(Activity activity, String chatId) {
		super(activity, chatId);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		EMChatManager.getInstance().clearConversation(chatId);
		super.onDismiss(dialog);
	}
}
