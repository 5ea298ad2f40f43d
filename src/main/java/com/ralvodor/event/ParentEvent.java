package com.ralvodor.event;

/**
 * A baby's parents changed.
 */
public class ParentEvent {
	public int type;

	public ParentEvent(int type) {
		this.type = type;
	}
}
