package com.ralvodor.sharelibrary.event;

/**
 * The notification of this public account should be dismissed.
 */
public class NotificationDismissEvent {
	public String publicId;

	public NotificationDismissEvent(String publicId) {
		this.publicId = publicId;
	}
}
