package com.ralvodor.sharelibrary.event;

public class ProgrammeIdEvent {

	public ProgrammeIdEvent() {
	}

	public ProgrammeIdEvent(String arg0) {
	}
}
