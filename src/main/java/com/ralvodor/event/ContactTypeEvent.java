package com.ralvodor.event;

public class ContactTypeEvent {

	public ContactTypeEvent() {
	}

	public ContactTypeEvent(String arg0) {
	}
}
