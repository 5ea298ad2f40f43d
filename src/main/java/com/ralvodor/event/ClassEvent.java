package com.ralvodor.event;

/**
 * The user left a class.
 */
public class ClassEvent {
	public int type;

	public ClassEvent() {
	}

	public ClassEvent(int type) {
		this.type = type;
	}
}
