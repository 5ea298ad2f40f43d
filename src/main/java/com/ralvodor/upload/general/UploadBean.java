package com.ralvodor.upload.general;

public class UploadBean {
	public boolean image;
	public String mediaUploadedUrl;
	public boolean imageUploadSuccess;
	public boolean video;
	public String videoThumbUrl;
	public boolean videoUploadSuccess;
	public String uploadCallback;
	public String originalPath;
	public int uploadState;
	public boolean uploaded;
	public boolean uploadedSuccess;
	public int width;
	public int height;
	public String videoDuration;

	public boolean isImage() {
		return image;
	}

	public boolean isImageUploadSuccess() {
		return imageUploadSuccess;
	}

	public boolean isVideo() {
		return video;
	}

	public boolean isVideoUploadSuccess() {
		return videoUploadSuccess;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	public boolean isUploaded() {
		return uploaded;
	}

	public boolean isUploadedSuccess() {
		return uploadedSuccess;
	}
}
