package com.ralvodor.sharelibrary.event;

public class MemberKickoutEvent {
	public String chatId;

	public String getChatId() {
		return chatId;
	}
}
