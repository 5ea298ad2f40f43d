package com.ralvodor.sharelibrary.event;

public class MessageReadEvent {
	public String targetId;

	public String getTargetId() {
		return targetId;
	}
}
