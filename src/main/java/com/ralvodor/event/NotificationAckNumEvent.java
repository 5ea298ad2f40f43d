package com.ralvodor.event;

public class NotificationAckNumEvent {

	public NotificationAckNumEvent() {
	}

	public NotificationAckNumEvent(int arg0) {
	}
}
