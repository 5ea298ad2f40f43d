package com.ralvodor.event;

public class ClassEvent {

	public ClassEvent() {
	}

	public ClassEvent(int arg0) {
	}
}
