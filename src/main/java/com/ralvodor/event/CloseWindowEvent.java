package com.ralvodor.event;

public class CloseWindowEvent {

	public CloseWindowEvent() {
	}

	public CloseWindowEvent(String arg0) {
	}
}
