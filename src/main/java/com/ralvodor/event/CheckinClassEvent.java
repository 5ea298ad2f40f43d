package com.ralvodor.event;

public class CheckinClassEvent {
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
