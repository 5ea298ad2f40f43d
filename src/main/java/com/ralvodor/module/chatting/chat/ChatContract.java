package com.ralvodor.module.chatting.chat;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.sharelibrary.base.ResultCallback;

/** The chat screen's parts: the app's side supplies who is at the other end of a chat. */
public interface ChatContract {

	interface ChatPresenterContract {
		/** The member who chats under this chat id. */
		void loadChatUser(String chatId, ResultCallback<ChatUser> callback);
	}
}
