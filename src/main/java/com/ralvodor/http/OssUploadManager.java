package com.ralvodor.http;

import com.ralvodor.upload.UploadImageParseBean;

import java.util.HashSet;
import java.util.Set;

/**
 * Uploads single pictures through UploadManager and reports each one's address; a cancelled
 * path's answer is dropped.
 */
public class OssUploadManager {
	private static OssUploadManager instance;
	private final Set<String> cancelled = new HashSet<String>();

	public static synchronized OssUploadManager getInstance() {
		if (instance == null) {
			instance = new OssUploadManager();
		}
		return instance;
	}

	public void uploadImage(final String path, final UploadCallback callback, UploadManager.ProgressCallback progressCallback) {
		cancelled.remove(path);
		UploadManager.getInstance().uploadMode2(path, new UploadManager.UploadCallback() {
			@Override
			public void onSuccess(UploadImageParseBean data) {
				if (!cancelled.contains(path) && callback != null && data != null) {
					callback.onSuccess(data.imageurl != null ? data.imageurl : data.url);
				}
			}

			@Override
			public void onFail(Exception e) {
				if (!cancelled.contains(path) && callback != null) {
					callback.onFail(e);
				}
			}
		}, progressCallback);
	}

	public void cancelUpload(String path) {
		cancelled.add(path);
	}

	public void cancelAll() {
		UploadManager.getInstance().cancelUpload();
	}

	public static abstract class UploadCallback {

		public abstract void onSuccess(String url);

		public void onFail(Exception e) {
		}
	}
}
