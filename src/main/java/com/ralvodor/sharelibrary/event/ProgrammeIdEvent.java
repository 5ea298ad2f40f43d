package com.ralvodor.sharelibrary.event;

/**
 * A push named a live programme.
 */
public class ProgrammeIdEvent {
	public String programmeId;

	public ProgrammeIdEvent(String programmeId) {
		this.programmeId = programmeId;
	}
}
