package com.ralvodor.event;

/**
 * An image finished uploading to imageUrl ("" when it failed).
 */
public class ImageUploadEvent {
	public String imageUrl;

	public ImageUploadEvent(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
