package com.ralvodor.event;

/**
 * A video file was picked or recorded.
 */
public class VideoSelectEvent {
	public String path;
	public String videoPath;

	public VideoSelectEvent(String path) {
		this.path = path;
		this.videoPath = path;
	}
}
