package com.ralvodor.sharelibrary.base;

/**
 * Reports the outcome of an asynchronous job; a caller overrides the reports it listens to, the
 * others are ignored.
 */
public interface ResultCallback<T> {

	default void onResult(T result) {
	}

	default void onSuccess(T result) {
	}

	default void onError(int code, String msg) {
	}

	default void onFail(int code, String msg) {
	}

	default void onProgress(float progress) {
	}

	default void onFailure(int code, String msg) {
	}
}
