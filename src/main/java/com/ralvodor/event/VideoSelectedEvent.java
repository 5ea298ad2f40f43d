package com.ralvodor.event;

public class VideoSelectedEvent {
	public String path;
}
