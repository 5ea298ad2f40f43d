package com.ralvodor.event;

public class PhotoChangedEvent {
	public String photo;

	public String getPhoto() {
		return photo;
	}
}
