package com.ralvodor.sharelibrary.event;

public class NotificationDismissEvent {

	public NotificationDismissEvent() {
	}

	public NotificationDismissEvent(String arg0) {
	}
}
