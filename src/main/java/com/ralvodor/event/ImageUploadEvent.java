package com.ralvodor.event;

public class ImageUploadEvent {

	public ImageUploadEvent() {
	}

	public ImageUploadEvent(Object arg0) {
	}
}
