package com.ralvodor.http;

/**
 * Answer of a request sent through HttpManager/RequestManager, delivered on the main thread.
 * The int is the request's action (its endpoint's string resource id).
 */
public abstract class HttpCallback {

	public void onStart(int action) {
	}

	public abstract void onSuccess(int action, String response);

	public void onFailure(int action, Throwable error) {
	}

	/** Upload progress in percent. */
	public void onProgress(int action, float progress) {
	}
}
