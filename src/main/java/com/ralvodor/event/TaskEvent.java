package com.ralvodor.event;

public class TaskEvent {
	public int index;

	public TaskEvent() {
	}

	public TaskEvent(int arg0) {
	}

	public int getIndex() {
		return index;
	}
}
