package com.ralvodor.event;

public class VideoRecordedEvent {

	public VideoRecordedEvent() {
	}

	public VideoRecordedEvent(String arg0) {
	}
}
