package com.ralvodor.activity;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The friends kept on this device for the forward screen. */
class ChatFriendController {

	/** The stored contacts (contact flag 1), sorted by shown name; without a store, contacts as they are. */
	static ArrayList<ChatUser> getLocalFriends(ChatUserStore dataSource, ArrayList<ChatUser> contacts) {
		if (dataSource == null) {
			return contacts;
		}
		List<ChatUser> stored = dataSource.getUsersByType(1);
		ArrayList<ChatUser> friends = new ArrayList<ChatUser>(stored);
		Collections.sort(friends);
		return friends;
	}
}
