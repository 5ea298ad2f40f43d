package com.ralvodor.sharelibrary.event;

public class GroupExitEvent {
	public String chatId;
}
