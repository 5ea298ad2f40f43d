package com.ralvodor.http;

/**
 * Answer of a file download: onSuccess gets the saved file's path.
 */
public interface DownloadCallback {

	void onProgress(int action, float progress, long total);

	void onSuccess(int action, String path);

	void onFailure(int action, Throwable error);
}
