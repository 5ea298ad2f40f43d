package com.ralvodor.event;

public class CheckinEvent {

	public CheckinEvent() {
	}

	public CheckinEvent(int arg0) {
	}
}
