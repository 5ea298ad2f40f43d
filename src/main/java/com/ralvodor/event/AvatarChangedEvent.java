package com.ralvodor.event;

public class AvatarChangedEvent {
	public String photo;
	public String path;
	public String avatarUrl;

	public String getPhoto() {
		return photo;
	}

	public String getPath() {
		return path;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
}
