package com.ralvodor.http;

import com.ralvodor.upload.UpyunException;
import com.ralvodor.upload.UploadHelper;
import com.ralvodor.uploadvideo.VideoException;

/**
 * Passes a video upload's progress and result to UploadVideoManager's listener; the result (or
 * the failure, as its exception) arrives as a VideoParseBean.
 */
public class UploadCallback extends UploadHelper.UploadListenerAdapter {
	private final UploadVideoManager manager;
	private final UploadVideoManager.VideoUploadListener listener;

	public UploadCallback(UploadVideoManager manager, UploadVideoManager.VideoUploadListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public void onProgress(float progress) {
		if (listener != null) {
			listener.onProgress(progress);
		}
	}

	@Override
	public void onSuccess(String resultJson) {
		if (listener != null) {
			listener.onComplete(UploadVideoManager.parseResult(manager, resultJson));
		}
	}

	@Override
	public void onFailure(UpyunException e) {
		if (listener != null) {
			UploadVideoManager.VideoParseBean video = new UploadVideoManager.VideoParseBean();
			video.exception = e instanceof VideoException ? (VideoException) e : new VideoException(0, e);
			listener.onComplete(video);
		}
	}
}
