package com.ralvodor.base;

/** A screen that can be told to show its data again. */
public interface BaseCallback {

	void refresh(Object... params);
}
