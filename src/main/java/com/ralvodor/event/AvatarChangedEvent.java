package com.ralvodor.event;

public class AvatarChangedEvent {
	public String photo;
	public String path;

	public String getPhoto() {
		return photo;
	}

	public String getPath() {
		return path;
	}
}
