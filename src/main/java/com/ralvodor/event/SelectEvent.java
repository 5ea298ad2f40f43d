package com.ralvodor.event;

public class SelectEvent {

	public SelectEvent() {
	}

	public SelectEvent(Object arg0) {
	}
}
