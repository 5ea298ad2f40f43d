package com.ralvodor.util;

/** Receives an object read from a JSON answer. */
public interface JsonObjectCallback<T> {
	void onSuccess(T result);
}
