package com.ralvodor.sharelibrary.event;

public class ImageUrlEvent {

	public ImageUrlEvent() {
	}

	public ImageUrlEvent(Object arg0) {
	}
}
