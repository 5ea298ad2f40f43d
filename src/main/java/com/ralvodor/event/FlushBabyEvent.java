package com.ralvodor.event;

public class FlushBabyEvent {

	public FlushBabyEvent() {
	}

	public FlushBabyEvent(int arg0) {
	}

	public String shouldRefresh() {
		// TODO
		return null;
	}
}
