package com.ralvodor.event;

/**
 * The user switched to another class (and its kindergarten).
 */
public class CheckinChangedEvent {
	public CheckinClass checkinClass;
	public Kindergarten kindergarten;

	public static class CheckinClass {
		public String checkinid;
		public String classid;
		public String name;
	}

	public static class Kindergarten {
		public String id;
		public String name;
	}
}
