package com.ralvodor.event;

/**
 * Posted when the user's profile screens should reload their data.
 */
public class RefreshEvent {

	public RefreshEvent() {
	}
}
