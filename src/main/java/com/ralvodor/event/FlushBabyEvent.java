package com.ralvodor.event;

public class FlushBabyEvent {

	public FlushBabyEvent() {
	}

	public FlushBabyEvent(int arg0) {
	}

	public boolean shouldRefresh() {
		// TODO
		return false;
	}
}
