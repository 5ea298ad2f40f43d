package com.ralvodor.event;

public class ChatNewMessageEvent {
	public String eMNotifierEvent;

	public String getEMNotifierEvent() {
		return eMNotifierEvent;
	}
}
