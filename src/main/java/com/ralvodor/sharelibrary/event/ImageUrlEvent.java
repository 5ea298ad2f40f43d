package com.ralvodor.sharelibrary.event;

/**
 * An image finished uploading to imageUrl ("" when it failed).
 */
public class ImageUrlEvent {
	public String imageUrl;

	public ImageUrlEvent(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
