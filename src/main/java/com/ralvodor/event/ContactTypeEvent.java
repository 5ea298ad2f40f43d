package com.ralvodor.event;

/**
 * A contact's type changed.
 */
public class ContactTypeEvent {
	public String type;

	public ContactTypeEvent(String type) {
		this.type = type;
	}
}
