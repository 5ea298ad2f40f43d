package com.ralvodor.event;

public class VideoPathEvent {
	public String videoPath;

	public VideoPathEvent() {
	}

	public VideoPathEvent(String arg0) {
		this.videoPath = arg0;
	}
}
