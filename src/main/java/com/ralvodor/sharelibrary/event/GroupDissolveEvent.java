package com.ralvodor.sharelibrary.event;

public class GroupDissolveEvent {
	public String chatId;
}
