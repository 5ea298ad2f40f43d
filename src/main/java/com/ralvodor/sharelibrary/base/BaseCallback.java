package com.ralvodor.sharelibrary.base;

/** Reports of a piece of work: its result, how far it got (percent) and its failure. */
public abstract class BaseCallback<T> {

	public void onSuccess(T result) {
	}

	public void onProgress(float progress) {
	}

	public void onFail(int code, String error) {
	}
}
