package com.ralvodor.helper;

import android.content.Context;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserStore;

/** Finds a chat user by id in the app's chat user store. */
public class ChatUserHelper {

	private static ChatUserHelper sInstance;

	public static synchronized ChatUserHelper getInstance() {
		if (sInstance == null) {
			sInstance = new ChatUserHelper();
		}
		return sInstance;
	}

	/** The stored user, or null when the store has none by that id (sync: the caller waits for the answer). */
	public ChatUser getChatUser(Context context, String userId, boolean sync) {
		ChatUserStore store = ChatHelper.getUserDb(context);
		return store == null || userId == null ? null : store.getUser(userId);
	}
}
