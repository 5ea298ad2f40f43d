package com.ralvodor.event;

public class FnEvent {

	public FnEvent() {
	}

	public FnEvent(String arg0) {
	}
}
