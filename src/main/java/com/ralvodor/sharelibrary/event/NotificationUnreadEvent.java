package com.ralvodor.sharelibrary.event;

public class NotificationUnreadEvent {
	public String kindergartenId;

	public String getKindergartenId() {
		return kindergartenId;
	}
}
