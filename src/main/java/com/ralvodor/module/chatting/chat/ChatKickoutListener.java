package com.ralvodor.module.chatting.chat;

import android.app.Activity;
import android.content.DialogInterface;

/** When the "removed from the group" notice closes: the chat's screen closes; its history stays. */
public class ChatKickoutListener implements DialogInterface.OnDismissListener {

	private final Activity activity;
	protected final String chatId;

	public ChatKickoutListener(Activity activity, String chatId) {
		this.activity = activity;
		this.chatId = chatId;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		activity.finish();
	}
}
