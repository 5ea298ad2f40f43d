package com.ralvodor.event;

/**
 * A web page asked to close its window; callback is its JavaScript callback.
 */
public class CloseWindowEvent {
	public String callback;

	public CloseWindowEvent(String callback) {
		this.callback = callback;
	}
}
