package com.ralvodor.event;

/**
 * A reward task finished; index picks the home tab to show.
 */
public class TaskEvent {
	public int index;

	public TaskEvent(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
