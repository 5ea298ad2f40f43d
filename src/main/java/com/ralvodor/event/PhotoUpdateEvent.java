package com.ralvodor.event;

public class PhotoUpdateEvent {
	public String photoUrl;

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}
