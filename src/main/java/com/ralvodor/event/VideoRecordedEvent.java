package com.ralvodor.event;

/**
 * A video was recorded to videoPath.
 */
public class VideoRecordedEvent {
	public String videoPath;

	public VideoRecordedEvent(String videoPath) {
		this.videoPath = videoPath;
	}
}
