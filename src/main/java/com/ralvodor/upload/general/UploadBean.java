package com.ralvodor.upload.general;

import com.ralvodor.sharelibrary.base.BaseCallback;

/** One picture or video of the upload queue: where it is, what it is, and how its upload went. */
public class UploadBean {

	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_VIDEO = 2;

	public static final int STATE_WAITING = 0;
	public static final int STATE_UPLOADING = 1;
	public static final int STATE_UPLOADED = 2;
	public static final int STATE_FAILED = 3;

	public int type = TYPE_IMAGE;
	public String originalPath;
	public int width;
	public int height;
	public long videoDuration;
	public String mediaUploadedUrl;
	public String videoThumbUrl;
	public int uploadState = STATE_WAITING;
	public BaseCallback<UploadBean> uploadCallback;

	public boolean isImage() {
		return type == TYPE_IMAGE;
	}

	public boolean isVideo() {
		return type == TYPE_VIDEO;
	}

	public void setUploadState(int uploadState) {
		this.uploadState = uploadState;
	}

	/** The upload has ended, well or not. */
	public boolean isUploaded() {
		return uploadState == STATE_UPLOADED || uploadState == STATE_FAILED;
	}

	public boolean isUploadedSuccess() {
		return uploadState == STATE_UPLOADED && mediaUploadedUrl != null && mediaUploadedUrl.length() > 0;
	}

	public boolean isImageUploadSuccess() {
		return isImage() && mediaUploadedUrl != null && mediaUploadedUrl.length() > 0;
	}

	public boolean isVideoUploadSuccess() {
		return isVideo() && mediaUploadedUrl != null && mediaUploadedUrl.length() > 0;
	}
}
