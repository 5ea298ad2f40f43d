package com.ralvodor.bean.event;

public class CommunityDurationEvent {
	public String startTime;
	public String endTime;
	public Map map;
	public String key;

	public static class Map {
		public boolean empty;

		public boolean isEmpty() {
			return empty;
		}

		public String put(String arg0, String arg1) {
			// TODO
			return null;
		}
	}
}
