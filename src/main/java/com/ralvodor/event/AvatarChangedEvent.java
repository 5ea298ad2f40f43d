package com.ralvodor.event;

public class AvatarChangedEvent {
	public String photo;
	public String path;
	public CharSequence avatarUrl;

	public String getPhoto() {
		return photo;
	}

	public String getPath() {
		return path;
	}

	public void setAvatarUrl(CharSequence avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
}
