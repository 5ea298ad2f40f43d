package com.ralvodor.event;

/**
 * Asks the web page to run the JavaScript function fn.
 */
public class FnEvent {
	public String fn;

	public FnEvent(String fn) {
		this.fn = fn;
	}
}
