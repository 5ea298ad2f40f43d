package com.ralvodor.event;

/**
 * Posted to close a screen. With a target class, only the screen whose simple name matches
 * closes, handing back the given result code; without one, every subscriber closes.
 */
public class CloseActivityEvent {

	public String simpleName;
	public int resultCode;

	public CloseActivityEvent() {
	}

	public CloseActivityEvent(Class<?> target, int resultCode) {
		this.simpleName = target.getSimpleName();
		this.resultCode = resultCode;
	}
}
