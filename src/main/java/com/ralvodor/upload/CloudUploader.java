package com.ralvodor.upload;

/** Uploads a file to the cloud folder of the upload server (the upload mode that names no owner). */
public class CloudUploader {

	private static final String CLOUD_DIR = "cloud";
	private static CloudUploader sInstance;

	public static synchronized CloudUploader getInstance() {
		if (sInstance == null) {
			sInstance = new CloudUploader();
		}
		return sInstance;
	}

	public void upload(String path, long timeId, UploadHelper.UploadListener listener) {
		BaseUploader.getInstance().upload(CLOUD_DIR, path, timeId, listener, true);
	}
}
