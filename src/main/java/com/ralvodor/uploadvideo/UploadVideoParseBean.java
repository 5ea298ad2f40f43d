package com.ralvodor.uploadvideo;

/** The result of a video upload: where the video and its cover picture are, or what failed. */
public class UploadVideoParseBean {

	/** Which storage took the video. */
	public String uploadType;
	public String videoUrl;
	public String thumbUrl;
	/** Set when the upload failed; not part of the answer. */
	public transient VideoException exception;

	@Override
	public String toString() {
		return "UploadVideoParseBean [uploadType=" + uploadType + ", videoUrl=" + videoUrl + ", thumbUrl=" + thumbUrl
				+ ", exception=" + exception + "]";
	}
}
