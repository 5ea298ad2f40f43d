package com.ralvodor.chat.util;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.ChatManager;
import com.ralvodor.chat.store.ChatUserStore;

/**
 * Chat ids (the chat SDK's user names) of members.
 */
public class ChatIdUtils {

	/** The chat id of the member with this id, as the local contacts know it; the id itself when they do not. */
	public static String toChatId(String targetId) {
		ChatUserStore store = ChatManager.getInstance().getContext() == null ? null
				: ChatUserStore.getStore(ChatManager.getInstance().getContext());
		ChatUser user = store == null || targetId == null ? null : store.getUser(targetId);
		if (user != null && user.getHuanxinId() != null && user.getHuanxinId().length() > 0) {
			return user.getHuanxinId();
		}
		return targetId;
	}
}
