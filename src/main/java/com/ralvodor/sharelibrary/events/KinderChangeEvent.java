package com.ralvodor.sharelibrary.events;

/**
 * Posted when another kindergarten or class is chosen.
 */
public class KinderChangeEvent {

	public String kindergartenId;
	public String classId;
	public String className;

	public KinderChangeEvent(String kindergartenId, String classId, String className) {
		this.kindergartenId = kindergartenId;
		this.classId = classId;
		this.className = className;
	}
}
