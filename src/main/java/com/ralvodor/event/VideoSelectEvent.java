package com.ralvodor.event;

public class VideoSelectEvent {
	public String path;
	public String videoPath;

	public VideoSelectEvent() {
	}

	public VideoSelectEvent(String arg0) {
	}
}
