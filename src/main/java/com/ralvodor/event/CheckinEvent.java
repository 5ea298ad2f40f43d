package com.ralvodor.event;

/**
 * The user's class check-ins changed.
 */
public class CheckinEvent {
	public int type;

	public CheckinEvent(int type) {
		this.type = type;
	}
}
