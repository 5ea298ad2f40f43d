package com.ralvodor.event;

/**
 * Posted when the chat list should be reloaded.
 */
public class ChatRefreshEvent {

	public ChatRefreshEvent() {
	}
}
