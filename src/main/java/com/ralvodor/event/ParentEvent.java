package com.ralvodor.event;

public class ParentEvent {

	public ParentEvent() {
	}

	public ParentEvent(int arg0) {
	}
}
