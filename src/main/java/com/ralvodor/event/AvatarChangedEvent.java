package com.ralvodor.event;

/**
 * The user's avatar changed; carries the new avatar's address.
 */
public class AvatarChangedEvent {
	private String avatarUrl;

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getPhoto() {
		return avatarUrl;
	}

	public String getPath() {
		return avatarUrl;
	}
}
