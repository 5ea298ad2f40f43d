package com.ralvodor.event;

/**
 * The number of notifications waiting for acknowledgement changed.
 */
public class NotificationAckNumEvent {
	public int num;

	public NotificationAckNumEvent(int num) {
		this.num = num;
	}
}
