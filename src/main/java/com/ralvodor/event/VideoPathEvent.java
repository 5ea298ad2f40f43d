package com.ralvodor.event;

public class VideoPathEvent {
	public String videoPath;

	public VideoPathEvent() {
	}

	public VideoPathEvent(String videoPath) {
		this.videoPath = videoPath;
	}
}
