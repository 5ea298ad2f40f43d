package com.ralvodor.event;

public class ChangeEvent {

	public ChangeEvent() {
	}

	public ChangeEvent(int arg0) {
	}
}
