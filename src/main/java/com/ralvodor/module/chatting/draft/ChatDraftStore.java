package com.ralvodor.module.chatting.draft;

import app.data.prefs.SharedPrefs;

/** The unsent text of each chat, kept per chat id until the chat is opened again. */
public class ChatDraftStore {

	private static final String PREFIX = "chat_draft_";

	public static void saveDraft(String hxId, String text) {
		SharedPrefs.putString(PREFIX + hxId, text == null ? "" : text);
	}

	public static String getDraft(String hxId) {
		return SharedPrefs.getString(PREFIX + hxId, "");
	}
}
