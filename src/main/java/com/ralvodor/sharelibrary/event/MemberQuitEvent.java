package com.ralvodor.sharelibrary.event;

public class MemberQuitEvent {
	public String chatId;

	public String getChatId() {
		return chatId;
	}
}
